/*
 * Walks the target's class chain upward, stopping before Object, and for every field carrying Res
 * stores root's lookup of that id. An id missing under root therefore leaves the field null rather
 * than failing.
 */
package unnamed;

import android.view.View;

import com.solmero.android.common.viewholder.Res;

import java.lang.reflect.Field;

/**
 * Fills the fields marked with Res, of the target's class and its superclasses, with the views of
 * those ids found under root.
 */
public class ViewInjector {

    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Res res = field.getAnnotation(Res.class);
                if (res == null) {
                    continue;
                }
                // setAccessible lets private fields be written; an IllegalAccessException is
                // rethrown unchecked so callers need not handle it.
                field.setAccessible(true);
                try {
                    field.set(target, root.findViewById(res.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
