/*
 * A vertical wheel picker that draws a list of strings around a center row, sizing and fading each
 * row by its distance from the middle. Dragging changes offset, and each time offset passes half a
 * row, a non-looping picker changes selectedIndex while a looping one keeps the index and rotates
 * the list itself. On release, a Timer fires ScrollTask every 10 ms, and the handler's messages
 * pull offset back to zero and then report the centered item to the SelectListener. Nothing is
 * drawn before onMeasure has run.
 */
package com.solnono.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnono.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 自定义精仿iphone滚轮效果
 */
public class PickerView extends View {
	private SelectListener listener;
	private Timer timer;
	private ScrollTask scrollTask;

	private Paint centerPaint;
	private Paint sidePaint;
	private Paint strokePaint;

	//文字的颜色
	private int sideColor;
	private int centerColor;
	private float maxTextSize;
	private float minTextSize;

	/**
	 * Alpha runs from 120 for rows at or beyond the scale radius up to 255 for a row exactly at
	 * the center.
	 */
	private float maxAlpha = 255;
	private float minAlpha = 120;

	//数据相关
	private int selectedIndex;
	private List<String> data;
	private boolean isLoop = true;

	private float lastY;
	private float offset = 0;

	private int viewWidth;
	private int viewHeight;

	private boolean measured = false;
	/**
	 * Runs on the thread that created the view. Each message moves offset 10 px toward zero: from
	 * 25 it goes to 15, then 5, and below 10 it snaps to 0, cancels the task and reports the
	 * selection.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Math.abs(offset) < 10) {
				offset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else {
				// offset / |offset| is the sign, so this subtracts 10 from a positive offset and
				// adds 10 to a negative one.
				offset -= offset / Math.abs(offset) * 10;
			}
			invalidate();
		}
	};
	private boolean canScroll = true;

	public PickerView(Context context) {
		super(context);
		initPaints();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PickerView);
		this.isLoop = ta.getBoolean(R.styleable.PickerView_pickerLoop, this.isLoop);
		this.sideColor = ta.getColor(R.styleable.PickerView_pickerSideColor, getColorCompat(context, R.color.c3));
		this.centerColor = ta.getColor(R.styleable.PickerView_pickerCenterColor, getColorCompat(context, R.color.c4));
		this.maxTextSize = ta.getDimension(R.styleable.PickerView_pickerMaxTextSize, getResources().getDimension(R.dimen.s4));
		this.minTextSize = ta.getDimension(R.styleable.PickerView_pickerMinTextSize, getResources().getDimension(R.dimen.s5));
		ta.recycle();
		initPaints();
	}

	/**
	 * Returns 1 at the center and falls as 1 - (offset/radius)^2; with radius 100, an offset of 50
	 * gives 0.75, and anything at or beyond 100 is clamped to 0.
	 */
	private float computeScale(float radius, float offset) {
		//根据滑动距离计算当前项和中心点的距离比例，通过勾股定理:
		float scale = (float) (1 - Math.pow(offset / radius, 2));
		if (scale < 0) scale = 0;
		return scale;
	}

	private int getColorCompat(Context context, int id) {
		return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
	}

	private void notifySelected() {
		if (listener != null && !data.isEmpty()) this.listener.onSelect(data.get(selectedIndex));
	}

	/**
	 * The scale radius is a quarter of the view height, so rows farther than that from the middle
	 * draw at minimum size and alpha.
	 */
	private void drawContent(Canvas canvas) {
		//绘制中心项
		float scale = computeScale(viewHeight / 4.0f, offset);
		float size = (maxTextSize - minTextSize) * scale + minTextSize;
		centerPaint.setTextSize(size);
		centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + offset);
		Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
		// top is negative and bottom positive, so subtracting their mean puts the text's vertical
		// middle on y instead of its baseline.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(data.get(selectedIndex), x, baseline, centerPaint);

		//绘制上方数据
		for (int i = 1; (selectedIndex - i) >= 0; i++) {
			drawItem(canvas, i, -1);
		}

		//绘制下方数据
		for (int i = 1; (selectedIndex + i) < data.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}

	private void drawItem(Canvas canvas, int index, int offStep) {
		float rowSpacing = minTextSize * 2.8f;
		// This is the row's distance from the middle, index steps away. For a row above (offStep
		// -1), a positive offset shortens it: with rowSpacing 56, index 1 and offset 10, the row
		// sits 46 px above the center.
		float distance = rowSpacing * index + offStep * offset;
		float scale = computeScale(viewHeight / 4.0f, distance);
		float size = (maxTextSize - minTextSize) * scale + minTextSize;
		sidePaint.setTextSize(size);
		sidePaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
		float y = (float) (viewHeight / 2.0 + offStep * distance);
		float x = (float) (viewWidth / 2.0);
		Paint.FontMetricsInt fmi = sidePaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(data.get(selectedIndex + offStep * index), x, baseline, sidePaint);
	}

	private void onTouchDown(MotionEvent event) {
		//按下时停止滑动
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastY = event.getY();
	}

	private void onTouchMove(MotionEvent event) {
		offset += (event.getY() - lastY);
		// Half of the 2.8 × minTextSize row spacing is the switch point. With minTextSize 20 the
		// spacing is 56, so an offset of 30 passes 28, the previous item becomes the center and
		// offset drops to -26.
		if (offset > minTextSize * 2.8f / 2) {
			//在起始位置向下滚，不会进行旋转处理，如果是循环滚动的，那么允许旋转
			if (!isLoop && selectedIndex == 0) {
				lastY = event.getY();
				invalidate();
				return;
			} else if (!isLoop) {
				selectedIndex--;
			}
			rotateBackward();
			offset -= minTextSize * 2.8f;
		} else if (offset < -minTextSize * 2.8f / 2) {
			if (!isLoop && selectedIndex == data.size() - 1) {
				lastY = event.getY();
				invalidate();
				return;
			} else if (!isLoop) {
				selectedIndex++;
			}
			rotateForward();
			offset += minTextSize * 2.8f;
		}
		lastY = event.getY();
		invalidate();
	}

	private void onTouchUp(MotionEvent event) {
		// A release with essentially no offset needs no settling; otherwise any running task is
		// replaced by a new one that fires every 10 ms on the shared Timer.
		if (Math.abs(offset) < 0.0001) {
			offset = 0;
		} else {
			if (scrollTask != null) {
				scrollTask.cancel();
				scrollTask = null;
			}
			if (timer == null) timer = new Timer();
			scrollTask = new ScrollTask(handler);
			timer.schedule(scrollTask, 0, 10);
		}
	}

	private void rotateForward() {
		if (isLoop) {
			// Moving the first entry to the end shifts every item up one slot, so the same
			// selectedIndex now shows the next item.
			String first = data.get(0);
			data.remove(0);
			data.add(first);
		}
	}

	private void rotateBackward() {
		if (isLoop) {
			String last = data.get(data.size() - 1);
			data.remove(data.size() - 1);
			data.add(0, last);
		}
	}

	private void initPaints() {
		data = new ArrayList<>();

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(centerColor);

		sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sidePaint.setStyle(Paint.Style.FILL);
		sidePaint.setTextAlign(Paint.Align.CENTER);
		sidePaint.setColor(sideColor);

		strokePaint = new Paint(centerPaint);
		strokePaint.setStrokeWidth(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When scrolling is off, the event is not dispatched at all, so onTouchEvent never sees
		// drags.
		if (canScroll) return super.dispatchTouchEvent(ev);
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer's thread ends here; the next settle starts a new one.
		if (timer != null) timer.cancel();
		timer = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until sizes are known from the first measure and there is data.
		if (measured && !data.isEmpty()) {
			drawContent(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// Text sizes come from the measured height and replace any read from attributes: a 700 px
		// view gets 100 px center text and about 45 px side text, which gives a row spacing of
		// about 127 px.
		maxTextSize = viewHeight / 7.0f;
		minTextSize = maxTextSize / 2.2f;
		measured = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
		}
		return true;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/**
	 * Keeps the caller's list itself; in loop mode it is reordered in place, so it must be
	 * modifiable. With a listener set, index 0 of a non-empty list is reported at once.
	 */
	public void setData(List<String> datas) {
		this.data = datas;
		setSelected(0);
	}

	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	public void setOnSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	/**
	 * In loop mode the list is rotated until the chosen item sits at index size/2, leaving rows on
	 * both sides. With five items and selection 4, distance is 2 - 4 = -2, so two forward
	 * rotations move that item to index 2.
	 */
	public void setSelected(int selected) {
		selectedIndex = selected;
		if (isLoop) {
			int distance = data.size() / 2 - selectedIndex;
			if (distance < 0) {//需要上移
				for (int i = 0; i < -distance; i++) {
					rotateForward();
					this.selectedIndex--;
				}
			} else if (distance > 0) {
				for (int i = 0; i < distance; i++) { // 需要下移
					rotateBackward();
					this.selectedIndex++;
				}
			}
		}
		notifySelected();
		invalidate();
	}

	public void setSelected(String selected) {
		// Picks the first equal entry in the list's current, possibly rotated, order; with no
		// match nothing changes.
		for (int i = 0; i < data.size(); i++) {
			//如果传入的值在数据源中存在，那么滚到相应位置
			if (data.get(i).equals(selected)) {
				setSelected(i);
				break;
			}
		}
	}

	/**
	 * Runs on the Timer thread and only posts a message, so offset and invalidate are touched on
	 * the handler's thread.
	 */
	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	public interface SelectListener {
		public void onSelect(String text);
	}
}
