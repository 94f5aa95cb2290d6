// Stand-in for the views of activity_login.xml that the Kotlin Android Extensions plugin would generate (no Maven plugin makes them).
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.LinearLayout
import com.valvolio.app.R

val Activity.login_root: LinearLayout get() = findViewById(R.id.login_root)
val Activity.vp_login: ViewPager get() = findViewById(R.id.vp_login)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.iv_entermobileclose: ImageView get() = findViewById(R.id.iv_entermobileclose)
