package com.torralin.DeathShooter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.WDKernel;

/**
 * The game's launcher activity: it loads the engine's native library and gives WDKernel its layout
 * and the engine's view.
 */
public class Main extends WDKernel {
    static {
        // The native library loads with the class, before any native method is called.
        System.loadLibrary("engine");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayout = new RelativeLayout(this);
        // The engine renders into this view from native code, so a plain View stands for it here.
        mGLView = new View(this);
        mLayout.addView(mGLView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);

        // Init runs after the content view is set, since it adds its own views to mLayout.
        Init();
    }
}
