package calrador.photog.future.ir.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Measures like cuRelative: the height spec from the parent is discarded, so its height always
 * tracks the width constraint.
 */
public class scalableLayoutRelative extends RelativeLayout
{

	public scalableLayoutRelative(Context context, AttributeSet attributSet)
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
