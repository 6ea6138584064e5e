package com.evvinix.camera.magic.ui.viewmodel

import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean
import com.evvinix.common.lib.bean.Mind

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Turns the mind service's tabs answer into the feed rows of MindFragment: banner, categories,
 * popular tests, (quality tests when there are some) and the "more" list, which the fragment
 * fills from loadMindList. Either way the load ends with status 2.
 */
class CommonViewModelObserver(val viewModel: CommonViewModel) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(o: Any) {
        val mind = o as Mind?
        val rows = ArrayList<MindTabBean>()
        val data = mind?.data
        if (mind != null && mind.code == 0 && data != null) {
            rows.add(MindTabBean(0, "banner").apply { bannerList = data.recommends })
            rows.add(MindTabBean(1, "分类").apply { categoriesList = data.categories })
            rows.add(MindTabBean(2, "热门测试"))
            rows.add(MindTabBean(3, "populars").apply { popularsList = data.populars })
            if (!data.qualities.isNullOrEmpty()) {
                rows.add(MindTabBean(4, "精选测试"))
                rows.add(MindTabBean(5, "qualities"))
            }
            rows.add(MindTabBean(6, "更多推荐"))
            rows.add(MindTabBean(7, "more"))
        }
        viewModel.mindTabs.value = rows
        viewModel.status.value = 2
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        viewModel.status.value = 2
    }

    override fun onComplete() {}
}
