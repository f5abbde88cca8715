package calrador.photog.future.ir.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout whose height follows its width; the parent's height spec is never used.
 */
public class cuRelative extends RelativeLayout
{

	public cuRelative(Context context, AttributeSet attributSet)
	{
		super(context, attributSet);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height is measured with the width spec, keeping the layout square.
		super.onMeasure(widthMeasureSpec,widthMeasureSpec);
	}
}
