/*
 * Drives a timed-call setup screen where the user picks a contact and a number through
 * SelectDialog, a call style through CallStyleActivity, a delay from a grid of minute options and
 * a ring checkbox. The confirm button resets TopBarHelper, stores the chosen minutes as its
 * duration and posts a ChoiceDialog.CallRequest on EventBus built from these inputs. The fields
 * styleId and selectedTime carry choices between callbacks, while TopBarHelper holds the shared
 * state and duration. initView registers the fragment on EventBus and onDestroyView unregisters
 * it, so subscriptions follow the view's lifetime.
 */
package com.telderix.app.fragment

import android.content.Intent
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.attachView
import app.common.checkPermisssion
import app.common.requestStoragePermission
import app.search.history.SpUtils
import app.search.history.ClickUtils
import app.search.history.toast
import com.app.ui.base.BaseFragment
import com.xy.callshow.variety.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.widget.dialog.ChoiceDialog
import app.ui.widget.dialog.SelectDialog
import app.ui.widget.dialog.TopBarHelper
import app.ui.widget.dialog.ConfirmDialog
import com.midetia.ggddfc.werfsz.CallStyleActivity

class TimedCallFragment : BaseFragment() {

    /**
     * Created and filled in initView; null before the view is set up.
     */
    private var timeAdapter: TimeItemAdapter? = null
    /**
     * Starts at 1 and is replaced by the "selectStyle" extra in onActivityResult; sendCallEvent
     * reads it with !!.
     */
    private var styleId : Int? =1
    /**
     * Backs the time grid; the first entry starts checked to match the default selectedTime of 5.
     */
    private var timeOptions: ArrayList<ConfirmDialog>? = null
    /**
     * Minutes picked in the grid, updated by item clicks and read by the confirm button.
     */
    private var selectedTime : Int? = 5


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 101, started by the style row, combined with result code 103 is handled. A
        // missing extra gives 0, and a null data makes styleId null and clears the style label.
        if (requestCode == 101 && resultCode == 103) {
            requireActivity().checkPermisssion("camera", false, 2) {
            }
            styleId =  data?.getIntExtra("selectStyle",0)
            requireView().findViewById<TextView>(R.id.tv_style).text =  styleId?.let { styleNameOf(it) } ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in initView; EventBus throws if the same subscriber is
        // registered twice, so a recreated view needs this.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Relays every StateEvent to other subscribers as a RefreshEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: ChoiceDialog.StateEvent) {
        EventBus.getDefault().post(ChoiceDialog.RefreshEvent)
    }
    override fun onResume() {
        super.onResume()
        // initView sets this flag to true, so each newly created view gets attachView once on its
        // first resume and later resumes skip it.
        if (SpUtils.getBoolean("isFirst4")) {
            SpUtils.put("isFirst4", false)
            requireActivity().attachView(requireView().findViewById<FrameLayout>(R.id.fl_a_container))
        }
    }
    /**
     * The label texts, the ring checkbox, false and styleId fill the rest of the request; a state
     * outside these four cases posts nothing.
     */
    private fun sendCallEvent() {
        // The request depends on the helper's current state. ResetEvent and RefreshEvent take the
        // helper's stored duration, while SettingEvent and SelectEvent take the minutes carried by
        // the state.
        when (val state = TopBarHelper.currentState()) {
            is ChoiceDialog.ResetEvent -> EventBus.getDefault().post(ChoiceDialog.CallRequest(TopBarHelper.getDuration(),
                requireView().findViewById<TextView>(R.id.rl_select_people).text.toString(),
                requireView().findViewById<TextView>(R.id.rl_select_number).text.toString(),
                requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,false,styleId!!
            )
            )
            is ChoiceDialog.SettingEvent -> EventBus.getDefault().post(ChoiceDialog.CallRequest(state.minutes,
                requireView().findViewById<TextView>(R.id.rl_select_people).text.toString(),
                requireView().findViewById<TextView>(R.id.rl_select_number).text.toString(),
                requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,false,styleId!!
            )
            )
            is ChoiceDialog.SelectEvent -> EventBus.getDefault().post(ChoiceDialog.CallRequest(state.minutes,
                requireView().findViewById<TextView>(R.id.rl_select_people).text.toString(),
                requireView().findViewById<TextView>(R.id.rl_select_number).text.toString(),
                requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,false,styleId!!
            )
            )
            is ChoiceDialog.RefreshEvent -> EventBus.getDefault().post(ChoiceDialog.CallRequest(TopBarHelper.getDuration(),
                requireView().findViewById<TextView>(R.id.rl_select_people).text.toString(),
                requireView().findViewById<TextView>(R.id.rl_select_number).text.toString(),
                requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,false,styleId!!
            )
            )
        }
    }
    override fun initView() {
        SpUtils.put("isFirst4", true)
        app.search.history.TopBarHelper.bind(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_mulcall_top))
        EventBus.getDefault().register(this)
        // When the helper is enabled, it goes back to ResetEvent with duration 0 and is disabled
        // before any clicks.
        if (TopBarHelper.isEnabled()){
            TopBarHelper.setState(ChoiceDialog.ResetEvent)
            TopBarHelper.setDuration(0)
            TopBarHelper.setEnabled(false)
        }
        ClickUtils.bind(requireView().findViewById<LinearLayout>(R.id.rl_select_time)) {
            requireActivity().requestStoragePermission{
            }


        }
        // Sends the current style index, parsed from the label, and waits for the result under
        // request code 101.
        ClickUtils.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_style)) {
            requireActivity().requestStoragePermission {
                val intent = Intent(requireContext(), CallStyleActivity::class.java)
                intent.putExtra("style",styleIdFromName(requireView().findViewById<TextView>(R.id.tv_style).text.toString()))
                startActivityForResult(intent, 101)
            }
        }

        // Mode 0 picks people and mode 1 picks a number; the chosen text is written into the
        // clicked label, which sendCallEvent later reads.
        ClickUtils.bind(requireView().findViewById<TextView>(R.id.rl_select_people)) {
            requireActivity().requestStoragePermission {
                val selectDialog = SelectDialog(requireActivity(), 0)
                selectDialog.setListener(SelectDialog.OnClickListener { content ->
                    requireActivity().requestStoragePermission {
                        requireView().findViewById<TextView>(R.id.rl_select_people).text =  content
                    }

                })
                selectDialog.show()
            }
        }
        ClickUtils.bind(requireView().findViewById<TextView>(R.id.rl_select_number)) {
            requireActivity().requestStoragePermission {
                val selectDialog = SelectDialog(requireActivity(), 1)
                selectDialog.setListener(SelectDialog.OnClickListener { content ->
                    requireActivity().requestStoragePermission {
                        requireView().findViewById<TextView>(R.id.rl_select_number).text = content
                    }

                })
                selectDialog.show()
            }
        }
        // The order matters: clearCallSettings sets the duration to 9999, which setDuration then
        // overwrites. For example, with 20 selected a ResetEvent is posted, the duration ends at
        // 20 and the request is sent.
        ClickUtils.bind(requireView().findViewById<TextView>(R.id.tv_ml_click)) {
            requireActivity().checkPermisssion("camera", false, 2) {
                clearCallSettings()
                TopBarHelper.setDuration(selectedTime!!)
                "设置成功".toast()
                sendCallEvent()
            }
        }
        requireView().findViewById<CheckBox>(R.id.cb_ring).setOnCheckedChangeListener { buttonView, isChecked ->
            requireActivity().requestStoragePermission {

            }
        }
        // Five options, 5 to 40 minutes, with only the first checked.
        timeOptions = arrayListOf(
            ConfirmDialog(5, true),
            ConfirmDialog(10, false),
            ConfirmDialog(20, false),
            ConfirmDialog(30, false),
            ConfirmDialog(40, false)
        )
        // Two columns give three rows for five items, and vertical scrolling is turned off so the
        // grid does not scroll.
        requireView().findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = object :
            GridLayoutManager(requireActivity(), 2, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically() = false
        }
        timeAdapter = TimeItemAdapter()

        requireView().findViewById<RecyclerView>(R.id.rcv_time_item).adapter = timeAdapter
        timeAdapter?.setNewData(timeOptions)
        // Every item is unchecked first, so the toggle always leaves exactly the clicked item
        // checked. A click on position 2 checks 20 and sets selectedTime to 20.
        timeAdapter?.setOnItemClickListener { adapter, view, position ->
                timeOptions!!.forEach {
                    it.checked = false
                }
                timeOptions!![position].checked = !timeOptions!![position].checked
                timeAdapter?.notifyDataSetChanged()
            selectedTime = timeOptions!![position].minutes
        }
    }
    /**
     * Maps the four known style names back to 1–4; any other text, including an empty label, gives
     * 0.
     */
    fun styleIdFromName(name : String):Int
    {

        return  when(name){

            "来电样式1"-> 1
            "来电样式2"-> 2
            "来电样式3"-> 3
            "来电样式4"-> 4
            else -> 0
        }
    }
    /**
     * Appends the index to a fixed prefix, so styleIdFromName(styleNameOf(3)) is 3, but an index
     * of 5 maps back to 0.
     */
    fun styleNameOf(index: Int) : String
    {
        return  "来电样式"+index
    }

    override fun loadData() {
    }

    // layout resource id
    override fun getLayoutId() = R.layout.fragment_timed_call

    /**
     * The posted ResetEvent also reaches this fragment's own ResetEvent subscriber, since it is
     * registered on the main thread mode.
     */
    private  fun clearCallSettings() {
        EventBus.getDefault().post(ChoiceDialog.ResetEvent)
        TopBarHelper.setDuration(9999)

    }

    

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: ChoiceDialog.SelectEvent) {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: ChoiceDialog.ResetEvent) {

    }
}
