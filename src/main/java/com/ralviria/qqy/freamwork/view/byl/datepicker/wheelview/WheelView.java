/*
 * Vertical picker that draws adapter items around currentItem, with the selected item centred
 * between two lines. Touch moves add up in scrollingOffset. Each time the offset passes half an
 * item, the current item shifts and the offset shrinks, so a drag never runs more than about half
 * an item ahead. Changing, scrolling and clicking listeners are notified along the way. In cyclic
 * mode, indexes wrap around the item count.
 */
package com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：上下拖动选择适配器中的项，当前项显示在中间
 */
public class WheelView extends View {

	private WheelAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	private int itemHeight;
	private int touchSlop;
	private Paint paint;
	// 拖动中未满一项的偏移
	private float scrollingOffset;
	/**
	 * Y of the last handled touch point, used to compute the delta of each move.
	 */
	private float lastY;
	/**
	 * True once a drag has passed the touch slop. On release it tells a drag apart from a tap.
	 */
	private boolean isScrollingPerformed;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(WheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	/** 显示的行数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		// The measured height depends on visibleItems, so a new layout is requested.
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Listeners get the old and new index only when the index really changes. No range check is
	 * made here.
	 */
	public void setCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requested height is itemHeight times visibleItems, limited by the parent's spec. For
		// example, 5 rows of 36 dp at density 2 give 360 px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	/** 第index项的文本，超出范围（不循环时）为null */
	private String itemText(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// In cyclic mode any index maps into range, and the double modulo keeps negatives
		// positive: -1 with 10 items gives 9.
		if (count == 0 || !isCyclic && (index < 0 || index >= count)) {
			return null;
		}
		return viewAdapter.getItem((index % count + count) % count);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		// Distance from a row's centre line to the text baseline, which centres the text
		// vertically.
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		// With 5 visible items, i runs from -2 to 2. An even count still draws count + 1 rows.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			String text = itemText(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? 0xFF212121 : 0xFF9E9E9E);
				canvas.drawText(text, getWidth() / 2, center + i * itemHeight + scrollingOffset + baseline, paint);
			}
		}
		paint.setColor(0xFF1E88E5);
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored when there is nothing to show, such as with no adapter or an empty
		// one.
		if (itemText(currentItem) == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = event.getY() - lastY;
			if (!isScrollingPerformed) {
				// Moves under the system touch slop do not start a drag yet. lastY is left
				// unchanged so these small moves add up.
				if (Math.abs(delta) < touchSlop) {
					break;
				}
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			lastY = event.getY();
			scroll(delta);
			break;
		case MotionEvent.ACTION_UP:
			if (isScrollingPerformed) {
				// 停在最近的一项
				isScrollingPerformed = false;
				scrollingOffset = 0;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else {
				// A tap picks the row under the finger. With itemHeight 72 and a tap 150 px below
				// centre, round(2.08) = 2, so the item two below the current one is chosen.
				int item = currentItem + Math.round((event.getY() - getHeight() / 2) / itemHeight);
				if (itemText(item) != null) {
					int count = viewAdapter.getItemsCount();
					for (OnWheelClickedListener listener : clickingListeners) {
						// The clicked index is wrapped into range for cyclic wheels.
						listener.onItemClicked(this, (item % count + count) % count);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 手指下移显示前面的项，上移显示后面的项 */
	private void scroll(float delta) {
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		// round(offset / itemHeight) is the number of whole items passed. For example, offset 40
		// with itemHeight 72 rounds to 1, so pos becomes currentItem - 1.
		int pos = currentItem - Math.round(scrollingOffset / itemHeight);
		// Removes the items passed so the offset stays relative to the new item. In the example,
		// 40 - 72 leaves -32.
		scrollingOffset -= (currentItem - pos) * itemHeight;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0 || pos >= count) {
			// A non-cyclic wheel stops at the first or last item and loses its offset there.
			pos = Math.max(0, Math.min(count - 1, pos));
			scrollingOffset = 0;
		}
		setCurrentItem(pos);
		invalidate();
	}
}
