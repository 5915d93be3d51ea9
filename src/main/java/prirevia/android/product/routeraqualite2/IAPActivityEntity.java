/*
 * Base activity that holds an IAPCanvasEntity and forwards purchase-related calls to it. onStart
 * and onDestroy call the canvas hooks, and onActivityResult lets the billing helper consume
 * results first when BUILD_FOR_STORE is 3. setCanvas must be called before onStart, since onStart
 * and onDestroy use the canvas without a null check. A back press asks for confirmation before
 * closing every activity.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import prirevia.android.product.routeraqualite2.util.SAlertDialog;

/**
 * base activity for screens with in-app purchase
 */
public class IAPActivityEntity extends Activity
{
    private IAPCanvasEntity canvas;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public IAPActivityEntity getThis()
    {
        return this;
    }

    public IAPCanvasEntity getCanvas()
    {
        return canvas;
    }

    public void setCanvas(IAPCanvasEntity canvas)
    {
        this.canvas = canvas;
    }

    // delegates to the canvas.
    public void threadAfterPurchaseStarPoint()
    {
        // Does nothing until setCanvas has been called.
        if (canvas != null)
        {
            canvas.threadAfterPurchaseStarPoint();
        }
    }

    @Override
    public void onBackPressed()
    {
        SAlertDialog dialog = new SAlertDialog()
        {
            @Override
            public void pressedYes()
            {
                Property.finishAllActivities();
            }
        };
        // Only a Yes answer closes all activities; otherwise the back press has no effect, since
        // super is not called.
        dialog.showYesNo(this, 0, R.string.REQUEST_EXIT);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        canvas.onStartForIAP();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        canvas.onDestroyForIAP();
    }

    public void checkFullVersionLicense()
    {
        // no license check is performed here.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Covering for Google in-app-purchase.
        if (Property.BUILD_FOR_STORE == 3)
        {
            Log.d(canvas.googleIAPVer3.TAG, canvas.googleIAPVer3.TAG + "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        	// A result the billing helper handles returns early and skips the base Activity
        	// handling.
        	if (canvas.googleIAPVer3.handleActivityResult(requestCode, resultCode, data))
            {
            	Log.d(canvas.googleIAPVer3.TAG, canvas.googleIAPVer3.TAG + "onActivityResult handled.");
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
