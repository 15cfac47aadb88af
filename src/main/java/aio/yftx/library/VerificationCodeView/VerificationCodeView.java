/*
 * Shows a numeric code entry as a row of boxes, one character centred in each, in place of the
 * plain text and cursor. The constructor fixes the count and caps input to it, onMeasure asks for
 * a default row size, and onDraw fits the boxes to the size it gets and fills them from
 * getInputContent.
 */
package aio.yftx.library.VerificationCodeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for an n-digit code, drawn as n boxes with one digit each. n is the layout's
 * android:maxLength, 6 without it.
 */
public class VerificationCodeView extends EditText {

    private final int etNumber;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes or android:maxLength the count is 6; the length filter uses the same
        // count, so the text never has more characters than there are boxes.
        etNumber = attrs == null ? 6 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(etNumber)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2);
        boxPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Boxes of 48dp with a quarter of that between them, unless the layout sets the size.
        int box = (int) (48 * getResources().getDisplayMetrics().density);
        // At density 2, six boxes want 96*6 + 24*5 = 696 by 96 px; an exact size from the layout
        // overrides this.
        setMeasuredDimension(resolveSize(box * etNumber + box / 4 * (etNumber - 1), widthMeasureSpec),
                resolveSize(box, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The boxes take the place of the plain text.
        String content = getInputContent();
        float gap = getHeight() / 4f;
        // The box is the smaller of the height and the width share left after the gaps: 696 by 96
        // px gives gap 24 and box min(96, 576/6) = 96, so left and top are 0.
        float box = Math.min(getHeight(), (getWidth() - gap * (etNumber - 1)) / etNumber);
        float left = (getWidth() - box * etNumber - gap * (etNumber - 1)) / 2;
        float top = (getHeight() - box) / 2;
        textPaint.setTextSize(getTextSize());
        // Ascent is negative and descent positive, so this puts the glyphs' vertical middle on the
        // view's middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < etNumber; i++) {
            float x = left + i * (box + gap);
            canvas.drawRect(x, top, x + box, top + box, boxPaint);
            if (i < content.length()) {
                canvas.drawText(content.substring(i, i + 1), x + box / 2, baseline, textPaint);
            }
        }
    }

    /** The number of digits. */
    public int getEtNumber() {
        return etNumber;
    }

    public String getInputContent() {
        return getText().toString();
    }

    public void clearInputContent() {
        setText("");
    }
}
