/*
 * Shows a list of mind-test tabs in a RecyclerView and opens a test or category list when an item
 * is tapped. lazyLoad creates a CommonViewModel scoped to this fragment once and observes its
 * mindTabs and mindData. Then, unless tabs are loaded or a load is marked as running, it posts a
 * tabs request and asks the view model for the first page of topic items. The two responses can
 * arrive in either order. Whichever comes second attaches the collected list items to the type 7
 * tab, and MindAdapter redraws from the shared tabs list.
 */
package com.evvinix.camera.magic.ui.fragment

import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.umeng.analytics.MobclickAgent
import com.evvinix.camera.magic.MyApp
import com.evvinix.camera.magic.R
import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean
import com.evvinix.camera.magic.ui.mindtest.MindTestListActivity
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModelObserver
import com.evvinix.common.lib.MindConstant
import com.evvinix.common.lib.base.BaseFragment
import com.evvinix.common.lib.bean.Mind.Categories
import com.evvinix.common.lib.bean.Mind.Content.MindData
import com.evvinix.common.lib.bean.Mind.Content.MindListBean
import com.evvinix.common.lib.bean.Mind.Populars
import com.evvinix.common.lib.retorfit.MindRetrofitFactory
import com.evvinix.common.lib.track.EventTrackUtils
import com.evvinix.common.lib.utils.CommonUtils
import com.evvinix.common.lib.utils.DeviceIdUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class MindFragment : BaseFragment(),MindConstant {


    lateinit var categoryAdapter: MindCategoryItemAdapter
    lateinit var popularAdapter: MindPopularItemAdapter
    lateinit var moreAdapter: MindMoreItemAdapter
    lateinit var mindAdapter: MindAdapter
    /**
     * Null until the first lazyLoad; the null check there keeps the LiveData observers from being
     * registered twice.
     */
    var viewModel: CommonViewModel? = null

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    /**
     * The same list object is given to MindAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    val tabs = ArrayList<MindTabBean>()
    /**
     * Page passed to loadMindList; nothing here changes it, so the request asks for page 1.
     */
    var page = 1
    /**
     * Grows with every mindData emission. It is set as the dataList of the type 7 tab by
     * reference, so later additions show up in that tab without attaching it again.
     */
    val listItems = ArrayList<MindListBean>()


    override fun lazyLoad() {
        if(viewModel ==null){
            // The observers use this fragment as lifecycle owner, so updates are only delivered
            // while it is started.
            viewModel = ViewModelProvider(this)[CommonViewModel::class.java]
            viewModel!!.mindTabs.observe(this,::onTabsChanged)
            viewModel!!.mindData.observe(this,::onListDataChanged)
        }

        // Skips the requests when tabs are already present or status is 1, so repeated lazyLoad
        // calls do not stack requests; status is set to 1 before anything is sent.
        val status = viewModel!!.status.value
        if(tabs.size==0 && status != 1){
            viewModel!!.status.value = 1
            val jsonType = "application/json; charset=utf-8".toMediaTypeOrNull()
            val mapParams = HashMap<String,Any?>()
            mapParams["uid"] = DeviceIdUtil.getDeviceId(MyApp.context)
            mapParams["appkey"] = "YOUR_MIND_APP_KEY"
            mapParams["channel"] = "YOUR_CHANNEL"
            mapParams["client_type"] = "web"
            val params = JSONObject(mapParams).toString()
            val body = params.toRequestBody(jsonType)
            MindRetrofitFactory.getInstance()
            // The flatMap re-emits each response unchanged, and CommonViewModelObserver receives
            // it on the main thread.
            MindRetrofitFactory.apiService.tabs(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap<Any> { Observable.just(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CommonViewModelObserver(viewModel!!))
            // Type 3 selects the topics endpoint, and -1 is ignored because categoryid is only
            // sent for type 1. The request asks for 12 items, and its onNext or onError sets
            // status to 2.
            viewModel!!.loadMindList(3,-1,page,12)
        }
    }

    /**
     * Must run before any LiveData update arrives, since onTabsChanged and onListDataChanged use
     * the lateinit mindAdapter.
     */
    override fun initViews(view: View) {
        categoryAdapter = MindCategoryItemAdapter(null)
        popularAdapter = MindPopularItemAdapter(null)
        moreAdapter = MindMoreItemAdapter(null)
        mindAdapter = MindAdapter(tabs,context)
        mindAdapter.categoryAdapter = categoryAdapter
        mindAdapter.popularAdapter = popularAdapter
        mindAdapter.moreAdapter = moreAdapter

        recyclerView.adapter = mindAdapter


        // Does nothing when there is no item at the position. Otherwise it logs the category id
        // and name and opens MindTestListActivity with content type 1 and that category.
        categoryAdapter.setOnItemClickListener { adapter, itemView, position ->
            val currentData = adapter.getItemOrNull(position) as Categories?
            if (currentData != null) {
                val eventMap = HashMap<String,String>()
                eventMap.put("categoryId",currentData.id.toString())
                eventMap.put("categoryName",currentData.name)
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_mind_category_click", eventMap)

                val intent = Intent(activity,MindTestListActivity::class.java)
                intent.putExtra("mind_content_type", 1)
                intent.putExtra("title", currentData.name)
                intent.putExtra("categoryid", currentData.id)
                startActivity(intent)
            }
        }
        // Opens the test page in the web view activity first, then logs the tap with the common
        // tracking params, the adapter position as posId and the test id.
        popularAdapter.setOnItemClickListener { adapter, itemView, position ->
            val populars = adapter.getItemOrNull(position) as Populars?
            if (populars != null) {
                val intent = Intent(activity,MindTestWebViewActivity::class.java)
                intent.putExtra("title", populars.name)
                intent.putExtra("home_url", populars.home_url)
                startActivity(intent)
                val eventMap = HashMap<String,String>()
                EventTrackUtils.putCommonParams(eventMap)
                eventMap["posId"] = position.toString()
                eventMap["testId"] = populars.testid.toString()
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_mind_popular_click", eventMap)
            }
        }
        // Same flow as the popular list, for items in the more list and under its own event id.
        moreAdapter.setOnItemClickListener { adapter, itemView, position ->
            val currentBean = adapter.getItemOrNull(position) as MindListBean?
            if (currentBean != null) {
                val intent = Intent(activity,MindTestWebViewActivity::class.java)
                intent.putExtra("title", currentBean.name)
                intent.putExtra("home_url", currentBean.home_url)
                startActivity(intent)
                val eventMap = HashMap<String,String>()
                EventTrackUtils.putCommonParams(eventMap)
                eventMap["posId"] = position.toString()
                eventMap["testId"] = currentBean.testid.toString()
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_mind_list_click", eventMap)
            }
        }
    }

    fun onTabsChanged(tabData:List<MindTabBean>){
        tabs.clear()
        // The list was just cleared, so inserting at tabs.size inserts at index 0.
        tabs.addAll(tabs.size,tabData)
        // Attaches the items only when the list response came first; otherwise onListDataChanged
        // does it. Only the first tab of type 7 gets them.
        if(listItems.size>0){
            // type 为 7 的 tab 展示列表数据
            for(i in 0 until  tabs.size){
                if(tabs[i].type==7){
                    tabs[i].dataList=listItems
                    break
                }
            }
        }
        mindAdapter.notifyDataSetChanged()
    }

    fun onListDataChanged(mindData: MindData?){
        if(mindData != null){
            // Pages are appended, so items from every emission add up: two pages of 12 give 24. A
            // null emission is ignored.
            listItems.addAll(listItems.size,mindData.list)
            // With no tabs yet the items are only kept; onTabsChanged attaches them once tabs
            // arrive.
            if(tabs.size >0){
                for(i in 0 until  tabs.size){
                    if(tabs[i].type==7){
                        tabs[i].dataList=listItems
                        break
                    }
                }
                mindAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mind_fragment
    }

}
