package com.zalrorix.rms.ui.widgets;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One damage pen of HedgehogDiagramPanel: its id, its paint and the strokes drawn with it. Pen 1
 * is "broken", 2 "N/A", 3 "damaged" and 4 "delivery damage"; pen 0 (none) never draws.
 */
public class HedgehogDrawingPen {

    private final int penId;
    private final Paint paint;
    private final Path path;

    public HedgehogDrawingPen(int penId, float strokeWidth) {
        this.penId = penId;
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getPenColour(penId));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Copies the paint and the strokes of another pen.
     */
    public HedgehogDrawingPen(HedgehogDrawingPen other) {
        this.penId = other.penId;
        this.paint = new Paint(other.paint);
        this.path = new Path(other.path);
    }

    public int getPenId() {
        return penId;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    private static int getPenColour(int penId) {
        switch (penId) {
            case 1: // broken
                return Color.RED;
            case 2: // N/A
                return Color.BLUE;
            case 3: // damaged
                return Color.rgb(255, 140, 0);
            case 4: // delivery damage
                return Color.rgb(0, 160, 0);
            default:
                return Color.BLACK;
        }
    }
}
