/*
 * Draws single-line, truncated, wrapped and boxed text onto a Canvas within horizontal bounds, and
 * returns the height it used so callers can stack items. The public methods measure the string
 * into the shared textBounds rectangle. They then pass a width and line height to drawFittedText,
 * which picks one of three layouts. The caller's paint keeps the alignment, and for labels the
 * colour and style, set here.
 */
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
     * left and right are the x bounds and top is the top y; the baseline is top + height. Null
     * canvas, paint or content returns 0, and empty content returns height without
     * drawing.
     */
    private static int drawFittedText(Canvas canvas, Paint paint, String content, long left, long right, long top, Paint.Align align, int width, int height, boolean wraptext)
    {
        int result = 0;
        if(canvas == null || content == null || paint == null)
            return result;
        if(content.length() <= 0)
            return height;
        // The baseline sits one line height below top, so the text hangs down from top rather than
        // sitting on it.
        float th = top + 1.0F * height;
        
        // The comparison is strict: text exactly as wide as the bounds falls through to the
        // wrapping or truncating branch.
        if(width < right - left)
        {
            // single-line display, and it fits
            paint.setTextAlign(align);
            if(align == Align.CENTER)			
                canvas.drawText(content, (right + left) / 2L, th, paint);
            else
            if (align == Align.LEFT)
            	canvas.drawText(content, left, th, paint);
            else
            	canvas.drawText(content, right, th, paint);
            result = height;
        } else
        if(wraptext)
        {        
        	// multi-line display -- break up the input string into lines
            paint.setTextAlign(Align.LEFT);
            float y = th;
            // Lines advance by height * 4 / 3 in integer math, so height 12 gives 16 pixels per
            // line. At most 10 lines are drawn; text left after the tenth line is not drawn.
            final int scaler = 4;
            final int maxlines = 10;
            int result1 = 0;
            String str = content;
            for ( int iLine = 0; iLine < maxlines; iLine++) {
            	// breakText counts the characters that fit in the bound width, measured forwards;
            	// zero means not even one fits, which ends the loop.
            	int len = paint.breakText(str, true, right - left, null);
	            if (len <= 0)
	            	break;
            	int plen = str.length();
            	if (len <= plen) {
            		String str1 = str.substring(0, len);
            		if (len < plen)
            			str1 += "-";  // visible line break indication
            		canvas.drawText(str1, left, y, paint);
            		result1 += height * scaler / 3;
            		if (len >= plen)
            			break;
            		y += height * scaler / 3;
            		str = str.substring(len, plen);
            	}
            	
            }
            
	        	// The returned height is the sum of the line advances, so three lines at height 12
	        	// give 48.
	        	result = result1;
        } else
        {
            // single line that does not fit: cut it and mark the cut with ".."
            int htof = paint.breakText(content, true, right - left, null);        	
            // One character fewer than fits is kept and ".." appended, so 10 fitting characters
            // give 9 plus "..". With one or no fitting character nothing is drawn, but the height
            // is still returned.
            if (htof > 1) {
            	String s2 = content; 
            	if (htof - 1 < content.length()) {

            		s2 = content.substring(0, htof - 1);
            		s2 += "..";
            	}

            	paint.setTextAlign(Align.LEFT);
            	canvas.drawText(s2, left, th, paint);
            }
            result = height;
        }
        return result;
    }

    private int drawCenteredText(Canvas canvas, Paint paint, String s,
    		 long left, long right, long top,
            Paint.Align align)
    {
        int result1 = 0;
        if(s == null || paint == null)
            return result1;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        float h = textBounds.height();
        // When the glyph bounds cross the baseline, only the part above it counts as height. Top
        // -10 and bottom 3 give 10 instead of 13, so descenders hang below the computed baseline.
        boolean flag = textBounds.top < 0 && textBounds.bottom > 0;
        if(flag && h > textBounds.bottom)
            h = -textBounds.top;
        
        int w = textBounds.width();
        result1 = drawFittedText(canvas, paint, s, left, right, top, align, w, (int)h, false);
        return result1;
    }

    public final int drawWrappedText(Canvas canvas, Paint paint, String s, 
    		long left, long right, long top)
    {
        int result = 0;
        if(s == null || paint == null)
            return result;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        // Wrapped lines use the full bounds height, descent included, as their line height.
        result = drawFittedText(canvas, paint, s, left, right, top, Align.LEFT, textBounds.width(), textBounds.height(), true);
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

    public final long drawLabel(Canvas canvas, Paint paint, String s, 
    		 long left, long right, long top, Paint.Align align)
    {
        long result1 = 0L;
        if(textBounds == null)
            textBounds = new Rect(0, 0, 0, 0);
        paint.getTextBounds(s, 0, s.length(), textBounds);
        // r, half the text height, is both corner radius and padding. Height 20 gives a box
        // reaching 5 above top and 5 below the text, and 20 wider than the text.
        long r = textBounds.height() / 2;
        paint.setColor(0xff000000);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(0x80ffffff);
        if(align == Align.CENTER)
        {
            canvas.drawRoundRect(new RectF(
                    (left + right) / 2L - textBounds.width() / 2 - r, top - r / 2L, (left + right) / 2L + textBounds.width() / 2 + r,
            textBounds.height() + top + r / 2L), r, r, paint);
            paint.setColor(0xff000000);
            // The returned value is the drawn text height plus 2r for the padding.
            result1 = r + r + drawCenteredText(canvas, paint, s, left, right, top, align);
        } else
        if(align == Align.RIGHT)
        {

            // A right-aligned label's box ends at right, and its text is right-aligned r inside
            // the box.
            canvas.drawRoundRect(new RectF(right - textBounds.width() - r - r, top - r / 2L, right, textBounds.height() + top + r / 2L), r, r, paint);
            paint.setColor(0xff000000);
            result1 = r + r + drawCenteredText(canvas, paint, s, left, right - r, top, align);
        } else
        {
            canvas.drawRoundRect(new RectF(left, top - r / 2L, left + textBounds.width() + r + r, textBounds.height() + top + r / 2L), r, r, paint);
            paint.setColor(0xff000000);
            result1 = r + r + drawCenteredText(canvas, paint, s, left + r, right, top, align);
        }
        return result1;
    }

    /**
     * Created on first use and overwritten by every measurement, so its contents hold only until
     * the next call.
     */
    private Rect textBounds;
}
