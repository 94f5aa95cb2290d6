// Stand-in for the views of activity_home.xml that the Kotlin Android Extensions plugin would generate (no Maven plugin makes them).
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import com.valvolio.app.R

val Activity.dl_home_root: DrawerLayout get() = findViewById(R.id.dl_home_root)
val Activity.cl_home: CoordinatorLayout get() = findViewById(R.id.cl_home)
val Activity.bottom_nav: BottomNavigationView get() = findViewById(R.id.bottom_nav)
val Activity.fab_camera: FloatingActionButton get() = findViewById(R.id.fab_camera)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
