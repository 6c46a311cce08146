/*
 * Draws a 3x3 prize grid and moves a highlight around its eight outer cells. A touch released in
 * the centre posts an IdEvent carrying "start". The caller then passes the winning slot to start,
 * which repeatedly posts a Runnable that moves the highlight one cell per call. When the steps run
 * out, another IdEvent carries the text of the cell where it stopped. Texts and bitmaps arrive
 * through setResId in grid order.
 */
package com.evmetia.advert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmetia.advert.R;
import com.evmetia.advert.event.IdEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 九宫格抽奖：外圈 8 格为奖品，中间一格为“我要抽奖”。
 * 点中间一格发送 LOTTERY_DRAW "start"；start(slot) 转动后停在外圈第 slot 格（左上角起顺时针 0~7），
 * 停下时发送 LOTTERY_DRAW，内容为该格的奖品 id。
 */
public class LotteryView extends View {
    // 外圈第 i 格在九宫格中的位置
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};
    private static final int CENTER = 4;
    // 停下前至少转的圈数
    private static final int ROUNDS = 3;

    private ArrayList<String> infos = new ArrayList<>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 当前高亮的外圈格
    private int current;
    // 还要走的格数
    private int steps;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % RING.length;
            steps--;
            invalidate();
            // While more than 8 steps remain, the delay is 50ms. After that it grows by 40ms per
            // step; for example, 4 steps left gives 50+4*40=210ms.
            if (steps > 0) {
                // 最后一圈逐格变慢
                handler.postDelayed(this, steps > RING.length ? 50 : 50 + (RING.length - steps) * 40);
            } else {
                running = false;
                // The text is looked up by grid index, so outer slot 3 reads infos[5].
                postDraw(infoAt(RING[current]));
            }
        }
    };

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * infos、bitmaps 均按九宫格顺序；图片可能尚未下载完，缺的格子显示文字
     */
    public void setResId(ArrayList<String> infos, ArrayList<Bitmap> bitmaps) {
        this.infos = infos == null ? new ArrayList<String>() : infos;
        this.bitmaps = bitmaps == null ? new ArrayList<Bitmap>() : bitmaps;
        invalidate();
    }

    /**
     * 开始转动，停在外圈第 slot 格；转动中再调用不起作用
     */
    public void start(int slot) {
        if (running) {
            return;
        }
        running = true;
        // Three full rounds plus the forward distance from the current cell, with the remainder
        // made non-negative. From 6 to slot 2, (2-6)%8 is -4, and adding 8 gives 4, so 24+4=28
        // steps, which end on slot 2.
        steps = ROUNDS * RING.length + ((slot - current) % RING.length + RING.length) % RING.length;
        handler.postDelayed(step, 50);
    }

    private String infoAt(int index) {
        // A missing entry yields null, which onDraw treats as having no text.
        return index < infos.size() ? infos.get(index) : null;
    }

    private void postDraw(String object) {
        IdEvent event = new IdEvent();
        event.event = IdEvent.Event.LOTTERY_DRAW;
        event.object = object;
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the view square: it uses the width when the height is unspecified, otherwise the
        // smaller of the two sides.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float gap = size / 20;
        paint.setTextSize(size / 6);
        for (int i = 0; i < 9; i++) {
            // Grid index i maps to column i%3 and row i/3, and each cell is inset by gap on every
            // side. In a 300px view (size 100, gap 5), cell 4 spans 105 to 195 in both directions.
            cell.set(i % 3 * size + gap, i / 3 * size + gap, (i % 3 + 1) * size - gap, (i / 3 + 1) * size - gap);
            int color = i == CENTER ? R.color.color_ff5e53 : i == RING[current] ? R.color.color_yellow : R.color.color_white;
            paint.setColor(getResources().getColor(color));
            canvas.drawRoundRect(cell, gap * 2, gap * 2, paint);
            // A bitmap, when present, replaces the text. The cell is set afresh on each pass, so
            // the extra inset does not build up.
            Bitmap bitmap = i < bitmaps.size() ? bitmaps.get(i) : null;
            if (bitmap != null) {
                cell.inset(gap, gap);
                canvas.drawBitmap(bitmap, null, cell, null);
            } else if (infoAt(i) != null) {
                paint.setColor(getResources().getColor(i == CENTER ? R.color.color_white : R.color.color_333333));
                // Adding a third of the text size to centerY roughly centres the text vertically
                // in the cell.
                canvas.drawText(infoAt(i), cell.centerX(), cell.centerY() + paint.getTextSize() / 3, paint);
            }
        }
    }

    /**
     * 点中间一格开始抽奖
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = getWidth() / 3f;
        boolean inCenter = event.getX() > size && event.getX() < size * 2 && event.getY() > size && event.getY() < size * 2;
        if (event.getAction() == MotionEvent.ACTION_UP && inCenter && !running) {
            performClick();
            postDraw("start");
        }
        // Consuming the down event in the centre is what lets the matching up event arrive here.
        return inCenter || super.onTouchEvent(event);
    }
}
