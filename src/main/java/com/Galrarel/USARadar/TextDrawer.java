package com.Galrarel.USARadar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;

public final class TextDrawer
{

    public TextDrawer()
    {
        textBounds = null;
    }

    /**
     * canvaswidth and canvasheight act as left and right x, and l as the top y; the baseline is l
     * + height. Null canvas, paint or content returns 0, and empty content returns height without
     * drawing.
     */
    private static int drawFittedText(Canvas canvas, Paint paint, String content, long canvaswidth, long canvasheight, long l, Paint.Align align, int width, int height, boolean wraptext)
    {
        int result = 0;
        if(canvas == null || content == null || paint == null)
            return result;
        if(content.length() <= 0)
            return height;
        float th = l + 1.0F * height;
        
        // Text counts as fitting only when width is strictly less than the right-minus-left span.
        if(width < canvasheight - canvaswidth)
        {
            // single-line display, and it fits
            paint.setTextAlign(align);
            if(align == Align.CENTER)			
                canvas.drawText(content, (canvasheight + canvaswidth) / 2L, th, paint);
            else
            if (align == Align.LEFT)
            	canvas.drawText(content, canvaswidth, th, paint);
            else
            	canvas.drawText(content, canvasheight, th, paint);
            result = height;
        } else
        if(wraptext == true)
        {        
        	// multi-line display -- break up the input string into lines
            paint.setTextAlign(Align.LEFT);
            // Draws up to 10 lines, each advanced by height*4/3; height 12 gives 16 per line.
            // Returns the sum of those advances.
            float top = th;
            final int scaler = 4;
            final int maxlines = 10;
            int result1 = 0;
            String str = content;
            for ( int iLine = 0; iLine < maxlines; iLine++) {
            	int len = paint.breakText(str, true, canvasheight - canvaswidth, null);
	            if (len <= 0)
	            	break;
            	int plen = str.length();
            	if (len <= plen) {
            		String str1 = str.substring(0, len);
            		if (len < plen)
            			str1 += "-";  // visible line break indication
            		canvas.drawText(str1, canvaswidth, top, paint);
            		result1 += height * scaler / 3;
            		if (len >= plen)
            			break;
            		top += height * scaler / 3;
            		str = str.substring(len, plen);
            	}
            	
            }
            
            int j = result1;
	        	result = j;
        } else
        {
            // single line that does not fit: cut it and mark the cut with ".."
            int htof = paint.breakText(content, true, canvasheight - canvaswidth, null);        	
            // Keeps htof - 1 characters plus "..": if 10 of 20 fit, 9 are drawn before "..". If
            // one or no character fits, nothing is drawn, but height is still returned.
            if (htof > 1) {
            	String s2 = content; 
            	if (htof - 1 < content.length()) {

            		s2 = content.substring(0, htof - 1);
            		s2 += "..";
            	}

            	paint.setTextAlign(Align.LEFT);
            	canvas.drawText(s2, canvaswidth, th, paint);
            }
            result = height;
        }
        return result;
    }

    private int drawCenteredText(Canvas canvas, Paint paint, String s,
    		 long l, long l1, long l2,
            Paint.Align align)
    {
        int result1 = 0;
        if(s == null || paint == null)
            return result1;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        float h = textBounds.height();
        // When the bounds cross the baseline, only the part above it counts as height, so
        // descenders do not move the baseline.
        boolean flag = textBounds.top < 0 && textBounds.bottom > 0;
        if(flag && h > textBounds.bottom)
            h = -textBounds.top;
        
        int w = textBounds.width();
        int h1 = (int)h;
        result1 = drawFittedText(canvas, paint, s, l, l1, l2, align, w, h1, false);
        return result1;
    }

    /**
     * Wraps within the left-to-right span and returns the total height used, or 0 for null text or
     * paint.
     */
    public final int drawWrappedText(Canvas canvas, Paint paint, String s, 
    		long l, long l1, long l2)
    {
        int result = 0;
        if(s == null || paint == null)
            return result;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        result = drawFittedText(canvas, paint, s, l, l1, l2, Align.LEFT, textBounds.width(), textBounds.height() * 3 / 3, true);
        return result;
    }

    public final int getTextHeight(Paint paint, String s)
    {
        int result = 0;
        if(s == null || paint == null)
            return result;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        result = textBounds.height();
        return result;
    }

    /**
     * Draws s in black on a rounded, half-transparent white box and returns the drawn height plus
     * 2r. s must not be null, since it is measured before any check.
     */
    public final long drawLabel(Canvas canvas, Paint paint, String s, 
    		 long l, long l1, long l2, Paint.Align align)
    {
        long result1 = 0L;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        // r, half the text height, is both corner radius and padding. Height 20 gives a box
        // reaching 5 above l2 and 5 below the text, and 20 wider than the text.
        long r = textBounds.height() / 2;
        paint.setColor(0xff000000);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(0x80ffffff);
        if(align == Align.CENTER)
        {
            canvas.drawRoundRect(new RectF(
                    (l + l1) / 2L - textBounds.width() / 2 - r, l2 - r / 2L, (l + l1) / 2L + textBounds.width() / 2 + r,
            textBounds.height() + l2 + r / 2L), r, r, paint);
            paint.setColor(0xff000000);
            result1 = r + r + drawCenteredText(canvas, paint, s, l, l1, l2, align);
        } else
        if(align == Align.RIGHT)
        {

            canvas.drawRoundRect(new RectF(l1 - textBounds.width() - r - r, l2 - r / 2L, l1, textBounds.height() + l2 + r / 2L), r, r, paint);
            paint.setColor(0xff000000);
            // The right edge is pulled in by r so the text sits inside the box.
            result1 = r + r + drawCenteredText(canvas, paint, s, l, l1 - r, l2, align);
        } else
        {
            canvas.drawRoundRect(new RectF(l, l2 - r / 2L, l + textBounds.width() + r + r, textBounds.height() + l2 + r / 2L), r, r, paint);
            paint.setColor(0xff000000);
            result1 = r + r + drawCenteredText(canvas, paint, s, l + r, l1, l2, align);
        }
        return result1;
    }

    private Rect textBounds;
}
