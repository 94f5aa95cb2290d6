/*
 * Wraps a RoomExpress for one room. It builds the express at construction from the application's
 * shared PCast express, creates or joins rooms, and switches between audience and participant.
 * Create and join results arrive asynchronously and are reported through
 * PhenixRoomExpressInterface, and roomId, sessionId and roomService are updated along the way. The
 * role switches start from the roomService stored by a successful joinRoom. Member lists are
 * pushed into a BehaviorSubject, so a late subscriber still receives the latest list.
 */
package com.valvolio.app.helper.phenix

import android.util.Log

import com.brameren.common.Disposable
import com.brameren.common.RequestStatus
import com.brameren.express.RoomExpress
import com.brameren.express.RoomExpressFactory
import com.brameren.room.ImmutableRoom
import com.brameren.room.Member
import com.brameren.room.RoomService
import com.brameren.room.RoomServiceFactory
import com.brameren.room.RoomType
import com.valvolio.app.controller.UnlockedApplication

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/*
Create/join Phenix roomService with specified roomName
 */
class PhenixCore(
        phenixRoomExpressInterface: PhenixRoomExpressInterface
) {
    var roomId: String? = null
    var roomExpress: RoomExpress? = null
    private var roomService: RoomService? = null
    private var phenixRoomExpressInterface: PhenixRoomExpressInterface? = null
    /**
     * Starts as an empty array so subscribers get a value at once; only non-empty member updates
     * replace it.
     */
    val members: BehaviorSubject<Array<Member>> = BehaviorSubject.createDefault(arrayOf())
    var sessionId: String? = null
    private var roomMemberSubscription: Disposable? = null

    /**
     * The express is built before the listener is stored; the listener is first needed when a
     * create or join callback fires.
     */
    init {
        initializeExpress()
        this.phenixRoomExpressInterface = phenixRoomExpressInterface
    }

    /**
     * Calling this again replaces roomExpress with a new instance, while roomService, roomId and
     * sessionId keep their values.
     */
    fun initializeExpress() {
        val roomExpressOptions = PhenixRoomExpressOptionsBuilder.build(
                UnlockedApplication.getPhenixPcast().phenixPcastExpressOptions
        )
        roomExpress = PhenixRoomExpressBuilder.build(
                roomExpressOptions,
                UnlockedApplication.getPhenixPcast().phenixPcastExpress
        )
    }

    /**
     * The name is used as both name and alias, so a later joinRoom(roomName) without an id finds
     * this room by alias.
     */
    fun createRoom(roomName: String) {
        val roomOptions = RoomServiceFactory.createRoomOptionsBuilder()
                .withName(roomName)
                .withAlias(roomName)
                .withType(RoomType.MULTI_PARTY_CHAT)
                .buildRoomOptions()
        roomExpress?.createRoom(roomOptions, object : RoomExpress.CreateRoomCallback {
            override fun onEvent(status: RequestStatus?, room: ImmutableRoom?) {
                if (status == RequestStatus.OK) {
                    Log.d("createRoom", "createRoom OK")
                    // roomId changes only on RequestStatus.OK; on any other status the listener
                    // gets onCreateRoomError and the old id stays.
                    roomId = room?.roomId
                    phenixRoomExpressInterface?.onCreateRoom(room)
                } else {
                    phenixRoomExpressInterface?.onCreateRoomError()
                }
            }
        })
    }

    // joins by room id when given, otherwise by room alias
    fun joinRoom(roomName: String, roomID: String? = null) {
        // For example, joinRoom("lobby") joins by the alias "lobby", while joinRoom("lobby",
        // "abc") joins room id "abc" and ignores the name.
        val joinRoomOptions = roomID?.let {
            RoomExpressFactory
                    .createJoinRoomOptionsBuilder()
                    .withRoomId(it)
                    .buildJoinRoomOptions()
        } ?: run {
            RoomExpressFactory
                    .createJoinRoomOptionsBuilder()
                    .withRoomAlias(roomName)
                    .buildJoinRoomOptions()
        }
        roomExpress?.joinRoom(joinRoomOptions, object : RoomExpress.JoinRoomCallback {
            override fun onEvent(status: RequestStatus, roomService: RoomService) {
                if (status == RequestStatus.OK) {
                    Log.d("createRoom", "joinRoom OK")
                    this@PhenixCore.roomService = roomService
                    // When joining by alias, the id is taken from the room currently active in the
                    // joined service.
                    this@PhenixCore.roomId = roomID ?: roomService.observableActiveRoom.value.roomId
                    sessionId = roomService.self.sessionId

                    phenixRoomExpressInterface?.onJoinRoom()
                } else {
                    phenixRoomExpressInterface?.onJoinRoomError()
                }
            }
        }, object : RoomExpress.MembersChangedCallback {
            override fun onEvent(members: Array<Member>) {
                // Empty arrays are ignored, so the subject keeps its previous list.
                if (members.isNotEmpty()) {
                    this@PhenixCore.members.onNext(members)
                    phenixRoomExpressInterface?.onMembersUpdated()
                }
            }
        })
    }

    /**
     * Chains three steps: switch the stored roomService to participant, create a dummy stream,
     * then commit. Only after the commit succeeds does the final map store the returned service
     * and refresh roomId and sessionId.
     */
    fun switchToParticipate(): Single<Unit> = PhenixReactive.switchToParticipant(roomService)
            .flatMap {
                PhenixReactive.createDummyStream(it)
            }
            .flatMap {
                PhenixReactive.commitChanges(it)
            }
            .map {
                roomService = it
                roomId = it.observableActiveRoom.value.roomId
                sessionId = it.self.sessionId
            }

    /**
     * Unlike switchToParticipate, this commits without creating a stream and updates only
     * roomService, leaving roomId and sessionId unchanged.
     */
    fun switchToAudience(): Single<Unit> = PhenixReactive.switchToAudience(roomService)
            .flatMap {
                PhenixReactive.commitChanges(it)
            }
            .map {
                roomService = it
            }

    interface PhenixRoomExpressInterface {
        fun onJoinRoom()
        fun onJoinRoomError()
        fun onCreateRoom(room: ImmutableRoom?)
        fun onCreateRoomError()
        fun onMembersUpdated()
    }
}
