/*
 * Shows the user profiles from the application singleton in a vertical list, then calls
 * UnlockedApplication.disconnectSocket() whenever the activity is created. onCreate sets the
 * layout, builds the list in initUserInterface, and only then disconnects. getRootView gives
 * BaseActivity the drawer layout at the root of this screen.
 */
package com.valvolio.app.ui.activities

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.UserProfileRecyclerAdapter

class UserListActivity : BaseActivity() {
    private lateinit var rvUserProfileList: RecyclerView
    private lateinit var userProfileList: List<UserProfile>
    private lateinit var linearLayoutManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list)

        initUserInterface()

        // Runs after the list is built, so the profile list has already been read when this call
        // happens.
        UnlockedApplication.disconnectSocket()
    }

    override fun getRootView(): View {
        // The generic findViewById casts to DrawerLayout, so a view with this id of any other type
        // would throw ClassCastException.
        return findViewById<DrawerLayout>(R.id.user_list_root)
    }

    private fun initUserInterface() {
        // The list is read once per creation, and the adapter gets this same reference; nothing
        // here reloads it later.
        userProfileList = UnlockedApplication.getInstance().getUserProfileList()

        rvUserProfileList = findViewById(R.id.rv_userlist)
        linearLayoutManager = LinearLayoutManager(this)
        rvUserProfileList.layoutManager = linearLayoutManager

        val userProfileRecyclerAdapter = UserProfileRecyclerAdapter(this, userProfileList)
        rvUserProfileList.adapter = userProfileRecyclerAdapter
    }
}
