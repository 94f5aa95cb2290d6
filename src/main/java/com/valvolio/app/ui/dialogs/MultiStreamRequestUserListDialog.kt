/*
 * Lists multistream users in a RecyclerView built in onCreateView and reports the one the user
 * taps. A row tap first passes its model to pickedMultiStreamerUser, then dismisses. The
 * overridden dismiss runs the optional onSave hook after every dismissal through this class. That
 * includes the dismissal done in onCreate when the fragment is recreated from saved state.
 */
package com.valvolio.app.ui.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.MultiStreamRequestModel
import com.valvolio.app.ui.adapters.MultiStreamRequestUserListRecyclerAdapter

@SuppressLint("ValidFragment")
class MultiStreamRequestUserListDialog(val multiStreamConfirmedUsers: List<MultiStreamRequestModel>,
                                       val pickedMultiStreamerUser: PickedMultiStreamerUser) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(emptyList(), object : PickedMultiStreamerUser {
        override fun didPickedMultiStreamUser(multiStreamRequestModel: MultiStreamRequestModel) {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }


    private var mContext: Context? = null
    /**
     * Optional hook set by the caller. It runs after each call to this class's dismiss, whether
     * that follows a pick or a restore.
     */
    var onSave: (() -> Unit)? = null
    lateinit var rlMultiStreamUserList : RecyclerView


    interface PickedMultiStreamerUser {
        fun didPickedMultiStreamUser(multiStreamRequestModel: MultiStreamRequestModel)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Shadows the inflater parameter and uses mContext instead, so it relies on onAttach
        // having run first.
        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_multistream_request_userlist, null)
        rlMultiStreamUserList = view.findViewById(R.id.rl_multistreamuserlist)

        val multiStreamRequestUserListRecyclerAdapter = MultiStreamRequestUserListRecyclerAdapter(UnlockedApplication.instance.currentContext,
                multiStreamConfirmedUsers, object : MultiStreamRequestUserListRecyclerAdapter.MultiStreamRequestUserClickListener{
            override fun onMultiStreamRequestUserClickListener(multiStreamRequestModel: MultiStreamRequestModel) {
                // The pick is delivered before dismiss, so a caller sees the chosen user before
                // onSave runs.
                pickedMultiStreamerUser.didPickedMultiStreamUser(multiStreamRequestModel)
                dismiss()
            }

        })
        rlMultiStreamUserList.layoutManager = LinearLayoutManager(activity)
        rlMultiStreamUserList.adapter = multiStreamRequestUserListRecyclerAdapter
        multiStreamRequestUserListRecyclerAdapter.notifyDataSetChanged()

        return view
    }


    override fun dismiss() {
        // The fragment is removed first, and only then does onSave fire.
        super.dismiss()
        onSave?.invoke()

    }
}
