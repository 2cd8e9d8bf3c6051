/*
 * Linear scalings and their inverses that map 0 to 0; e.g. scaleUp(40) = 194 + 10 × 3.62 = 230.2,
 * scaleDown(230.2) = 40, and scaleUpShort(10) = 25 + 2 × 3 = 31.
 */
package unnamed;

public class UnitConverter {
    /**
     * 线性换算：以 30 对应 194，比例 3.62；0 仍返回 0
     */
    public static double scaleUp(double t) {
        return t == 0 ? 0 : (194 + (t - 30) * 3.62);
    }

    /**
     * scaleUp 的逆换算；0 仍返回 0
     */
    public static double scaleDown(double t) {
        return t == 0 ? 0 : (30 + (t - 194) / 3.62);
    }

    public static double scaleUpShort(double t) {
        return t == 0 ? 0 : (25 + (t - 8) * 3d);
    }

    public static double scaleDownShort(double t) {
        return t == 0 ? 0 : (8 + (t - 25) / 3d);
    }
}
