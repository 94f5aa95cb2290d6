// Stand-in for the View extensions of activity_home.xml that the Kotlin Android Extensions plugin would generate.
package kotlinx.android.synthetic.main.activity_home.view

import android.support.design.widget.NavigationView
import android.view.View
import com.valvolio.app.R

val View.nav_view: NavigationView get() = findViewById(R.id.nav_view)
