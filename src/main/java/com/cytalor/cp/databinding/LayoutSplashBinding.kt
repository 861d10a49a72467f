package com.cytalor.cp.databinding

import android.view.View

/** Written by hand for layout/layout_splash.xml, included in activity_main as layout_splash. */
class LayoutSplashBinding(val main: View)
