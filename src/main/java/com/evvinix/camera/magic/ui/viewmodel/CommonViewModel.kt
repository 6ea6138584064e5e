/*
 * Holds LiveData for several screens and runs the network requests that fill some of them.
 * loadWallpapers turns a list position into a page number, posts the request, marks each
 * wallpaper's lockFlag and publishes the page to wallpapers. loadMindList picks the articles,
 * tests or topics endpoint by type and publishes the response data to mindData. Both set status to
 * 2 when a request ends, and both add their subscription to a CompositeDisposable that is cleared
 * with the view model. The companion functions turn a response bean into an ObservableSource of
 * list items for use in flatMap chains.
 */
package com.evvinix.camera.magic.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.fastjson.JSON
import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean
import com.evvinix.common.lib.MindConstant
import com.evvinix.common.lib.bean.BaseBean
import com.evvinix.common.lib.bean.CategoryBean
import com.evvinix.common.lib.bean.MainBean
import com.evvinix.common.lib.bean.MainDataBean
import com.evvinix.common.lib.bean.Mind.Content.MindData
import com.evvinix.common.lib.bean.Mind.Content.MindListDetailBean
import com.evvinix.common.lib.bean.WallPaperBean
import com.evvinix.common.lib.manager.DataCacheManager
import com.evvinix.common.lib.retorfit.MindRetrofitFactory
import com.evvinix.common.lib.retorfit.RetrofitFactory
import com.evvinix.common.lib.utils.CommonUtils
import com.evvinix.common.lib.utils.SPUtil

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

class CommonViewModel : ViewModel(),MindConstant {
    @JvmField val wallpapers : MutableLiveData<List<WallPaperBean>> = MutableLiveData()
    @JvmField val mainBeans : MutableLiveData<List<MainBean>> = MutableLiveData()
    @JvmField val categories : MutableLiveData<List<CategoryBean>> = MutableLiveData()
    @JvmField val mindTabs :MutableLiveData<List<MindTabBean>> = MutableLiveData()
    @JvmField val mindData : MutableLiveData<MindData> = MutableLiveData()
    // 加载状态：0 初始，1 加载中，2 加载结束
    @JvmField val status : MutableLiveData<Int> = MutableLiveData()
    /**
     * Page sent with the next wallpaper request. It is recomputed from the position on every call
     * and incremented after a page arrives.
     */
    var pageIndex: Int = 1
    /**
     * Used only by loadWallpapers; loadMindList takes its own pageSize argument, which shadows
     * this one.
     */
    var pageSize: Int = 20
    // Requests still running when the view model is cleared are disposed in onCleared.
    private val disposables = CompositeDisposable()

    init {
        // Starting at 0 lets the fragment's status != 1 check pass on the first load.
        status.value = 0
    }

    override fun onCleared() {
        // Disposes requests still running, so their observers no longer set LiveData values.
        disposables.clear()
    }


    /**
     * @param category 类目ID
     * @param position 开始加载数据的位置
     */
    fun loadWallpapers(category:String,position:Int) {
        // A call made while loading (status 1) is dropped. Both onNext and onError set status back
        // to 2, so a failed request does not block later calls; onError also emits an empty page,
        // so that the observers' own loading flags are cleared too.
        if(status.value==1){
            return
        }
        status.value = 1
        // Turns a 0-based position into a page number. Position 45 with pageSize 20 gives
        // remainder 5 and page 3, so pageIndex is 4. Position 40 gives remainder 0 and pageIndex
        // 3, and position 0 gives 1.
        val remainder = position % pageSize
        val page = position / pageSize + 1
        pageIndex = if(remainder > 0){ page+1 }else{ page }

        val factory = RetrofitFactory.getInstance()
        val params = factory.buildBaseParams()
        // A JSONException from put is only printed, and the request is still sent.
        try {
            params.put("category", category)
            params.put("pageIndex", pageIndex)
            params.put("pageSize", pageSize)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        RetrofitFactory.apiService.wallpapers(factory.createJsonBody(params.toString()))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread()).flatMap<Any> { baseBean ->    val list = ArrayList<WallPaperBean>()
            // A non-zero code gives an empty list, which still reaches onNext.
            if (baseBean.code == 0) {
                for (item in baseBean.dataBean.list) {
                    // lockFlag is true only when isAllowed returns true for this id and costType
                    // is not 0; every other case leaves the wallpaper unlocked.
                    if (!DataCacheManager.getInstance().isAllowed("wallpaper", item.id)) {
                        item.lockFlag = false
                    } else if (item.costType == 0) {
                        item.lockFlag = false
                    } else {
                        item.lockFlag = true
                    }
                    list.add(item)
                }
            }
            Observable.just<ArrayList<WallPaperBean>>(list)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onNext(o: Any) {
                    // pageIndex is incremented here, but the next call first recomputes it from
                    // the position.
                    wallpapers.value = o as MutableList<WallPaperBean>?
                    pageIndex ++
                    status.value = 2
                }
                override fun onError(e: Throwable) {
                    status.value = 2
                    wallpapers.value = ArrayList()
                    e.printStackTrace()
                }
                override fun onComplete() {}
            })
    }


    /**
     * @param type 文章/分类：1，测试：2，专题类型
     */
    fun loadMindList(type:Int,categoryId:Int,page:Int,pageSize:Int){
        // Unlike loadWallpapers, this neither checks status nor sets it to 1; the fragment sets it
        // before calling.
        val jsonType = "application/json; charset=utf-8".toMediaTypeOrNull()
        var mapParams = HashMap<String,Any>()
        mapParams["page_index"] = page
        mapParams["page_size"] = pageSize
        mapParams["appkey"] = "YOUR_MIND_APP_KEY"
        mapParams["channel"] = "YOUR_CHANNEL"
        mapParams["client_type"] = "web"
        // categoryid is sent only for type 1, so the categoryId argument is ignored for every
        // other type.
        if(type==1){
            mapParams["categoryid"] = categoryId
        }
        val params = JSONObject(mapParams).toString()
        val body = params.toRequestBody(jsonType)
        MindRetrofitFactory.getInstance()
        // Type 1 posts to articles and type 2 to tests. Any other value, such as the fragment's 3,
        // posts to topics.
        var observable = when(type){
            1->{
                MindRetrofitFactory.apiService.articles(body)
            }
            2->{
                MindRetrofitFactory.apiService.tests(body)
            }
            else->{
                MindRetrofitFactory.apiService.topics(body)
            }
        }
            observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap<Any> {
                    // Passes each response through unchanged; it is then delivered on the main
                    // thread, which setting LiveData.value requires.
                    Observable.just(it)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<Any>{
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: Any) {
                        // A null response leaves mindData as it was but still ends loading.
                        val detailBean = t as MindListDetailBean?
                        if(detailBean!=null){
                            val data = detailBean.data
                            mindData.value = data
                        }
                        status.value = 2
                    }

                    // On failure mindData is not set, so its observers get no callback; only
                    // status shows that loading ended.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        status.value = 2
                    }

                    override fun onComplete() {

                    }

                })
        }

    companion object {

        /**
         * Emits the bean's list items when code is 0, otherwise an empty list, so a downstream
         * flatMap always gets exactly one list.
         */
        @JvmStatic
        fun extractBeanList(bean: BaseBean<*>):ObservableSource<*>{
            val list = ArrayList<Any>()
            if (bean.code == 0) {
                    list.addAll(bean.dataBean.list)
            }
            return Observable.just<List<Any>>(list)
        }

        /**
         * Builds the home list as sections in display order. These are the banner (itemType 0),
         * icons (1), a title row (2), the camera grid (3), another title row (2) and the wallpaper
         * grid (3). A non-zero code returns an empty list.
         */
        @JvmStatic
        fun buildMainList(bean: MainDataBean):ObservableSource<*>{
            val list = ArrayList<Any>()
            if (bean.code == 0) {
                val bannerItem = MainBean()
                bannerItem.itemType = 0
                bannerItem.title = "banner"
                bannerItem.bannerBeans.addAll(bean.data.banners)

                list.add(bannerItem)

                val iconsItem = MainBean()
                iconsItem.itemType = 1
                iconsItem.title = "icon"
                iconsItem.iconsBeans.addAll(bean.data.icons)
                list.add(iconsItem)

                val cameraTitleItem = MainBean()
                cameraTitleItem.itemType = 2
                cameraTitleItem.title = "热门功能"
                list.add(cameraTitleItem)

                val cameraItem = MainBean()
                cameraItem.itemType = 3
                cameraItem.title = "cameras"

                // Two removals at index 8 drop what were the ninth and tenth cameras, because the
                // first removal shifts the tenth into index 8.
                if(CommonUtils.isInProtectPeriod()){
                    bean.data.cameras.removeAt(8)
                    bean.data.cameras.removeAt(8)
                }
                cameraItem.faceBeans.addAll(bean.data.cameras)
                // For each camera, the string stored in SPUtil under its faceId is parsed as a
                // JSON string array and cached in categoryIdsByFace under that faceId.
                for (item in cameraItem.faceBeans){
                    val manager = DataCacheManager.getInstance()
                    val faceId = item.faceId
                    val temp = SPUtil.getInstance().getString(faceId)
                    manager.categoryIdsByFace.put(faceId, JSON.parseArray(temp,String::class.java))
                }
                list.add(cameraItem)

                val wallpaperTitleItem = MainBean()
                wallpaperTitleItem.itemType = 2
                wallpaperTitleItem.title = "壁纸"
                list.add(wallpaperTitleItem)

                val wallpaperItem = MainBean()
                wallpaperItem.itemType = 3
                wallpaperItem.title = "wallpaper"
                // The same cache is filled under the key "wallpaper" before the wallpaper lock
                // flags are set below.
                val manager = DataCacheManager.getInstance()
                val temp = SPUtil.getInstance().getString("wallpaper")
                manager.categoryIdsByFace.put("wallpaper", JSON.parseArray(temp,String::class.java))
                // Same lock rule as in loadWallpapers: locked only when isAllowed is true and
                // costType is not 0.
                for (item in bean.data.wallpapers){
                    if(!DataCacheManager.getInstance().isAllowed("wallpaper",item.id)){
                        item.lockFlag = false
                    }else{
                        if(item.costType==0){
                            item.lockFlag = false
                        }else{
                            item.lockFlag = true
                        }
                    }
                    wallpaperItem.wallPaperBeans.add(item)
                }
                list.add(wallpaperItem)

            }
            return Observable.just<MutableList<Any>>(list)
        }
    }



}
