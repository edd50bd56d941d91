/*
 * A Gallery with no spacing between items that pushes each item back in depth according to its
 * distance from the center and slows horizontal flings. All instances share one static Camera,
 * which is saved and restored around each transform.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class GroupBookGallery extends Gallery {

	private Context mContext;

	private static final String TAG = "MyGallery";

	/**
	 * Static, so every instance shares it and each new instance replaces it.
	 */
	private static Camera mCamera;

	public GroupBookGallery( Context context ) {
		// Chains to the three-argument constructor, which already sets these fields.
		this( context, null );
		mContext = context;
		mCamera = new Camera();
		setSpacing( 0 );
	}

	public GroupBookGallery( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    	mContext = context;
    	mCamera = new Camera();
        setSpacing( 0 );
    }

    public GroupBookGallery( Context context, AttributeSet attrs, int defStyle ) {
    	super( context, attrs, defStyle );

    	mContext = context;

    	mCamera = new Camera();
        setSpacing( 0 );
    }

	// Pushes children back along Z in proportion to their distance from the center
	@Override
	protected boolean getChildStaticTransformation( View child, Transformation t ) {

		int mCenter = ( getWidth() - getPaddingLeft() - getPaddingRight() ) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType( Transformation.TYPE_MATRIX );

		// Distance from the center in child widths: a child one width away gives 1, so it moves
		// 100 units back along Z; the centered child gets 0.
		float rate = (float)( mCenter - childCenter ) / childWidth;
		rate = Math.abs( rate );

		mCamera.save();
		final Matrix matrix = t.getMatrix();

        mCamera.translate( 0.0f, 0.0f, (float)(rate * 100.0) );

		mCamera.getMatrix( matrix );
		// Moves the origin to the point (half width, half width) before the camera matrix applies,
		// then moves it back, so the depth change scales around that point.
		matrix.preTranslate( -( childWidth / 2 ), -( childWidth / 2 ) );
		matrix.postTranslate( ( childWidth / 2 ), ( childWidth / 2 ) );
		mCamera.restore();

		return true;
	}

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
    	// Scales the horizontal fling speed to a fifth, so 1000 px/s becomes 200.
    	return super.onFling( e1, e2, 20.0f * velocityX / 100.0f, velocityY );
    }
}
