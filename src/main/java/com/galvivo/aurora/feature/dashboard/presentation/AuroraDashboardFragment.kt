/*
 * Shows the dashboard screen. It builds the use case chain by hand, gets the view model through
 * its factory, and observes snapshot state to fill the title, subtitle and tile list. The snapshot
 * is pulled once each time the view is created, and tile clicks flow from the list adapter back
 * into a dialog here.
 */
package com.galvivo.aurora.feature.dashboard.presentation

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxf.djyqljyxyx.R
import app.feature.AuroraFeatureTile
import aurora.home.AuroraHomeSource
import app.snapshot.data.LocalSnapshotRepository
import app.snapshot.domain.GetSnapshotUseCase

class AuroraDashboardFragment : Fragment() {

    private lateinit var viewModel: AuroraDashboardViewModel
    private lateinit var adapter: CommandCenterCardAdapter

    /**
     * 组装数据源、仓库与用例，创建首页 ViewModel 所用的工厂。
     */
    private fun createViewModelFactory(): AuroraDashboardViewModelFactory {
        val dataSource = AuroraHomeSource()
        val repository = LocalSnapshotRepository(dataSource)
        val useCase = GetSnapshotUseCase(repository)
        return AuroraDashboardViewModelFactory(useCase)
    }

    /**
     * 点击功能卡片时，弹窗显示卡片标题与路由路径。
     */
    private fun handleTileRoute(tile: AuroraFeatureTile) {
        // A null positive listener means OK only dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(tile.title)
            .setMessage("Route: ${tile.routeTag.path}")
            .setPositiveButton("OK", null)
            .create()
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_aurora_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleView = view.findViewById<TextView>(R.id.textDashboardTitle)
        val subtitleView = view.findViewById<TextView>(R.id.textDashboardSubtitle)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerDashboard)

        // 卡片点击交给 handleTileRoute 处理。
        adapter = CommandCenterCardAdapter { tile ->
            handleTileRoute(tile)
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter field must be assigned before the observer below runs, because the observer
        // calls setTiles on it.
        recyclerView.adapter = adapter

        // ViewModelProvider keeps one view model per fragment across configuration changes, so the
        // factory and its newly built source and repository are used only when none exists yet.
        viewModel = ViewModelProvider(this, createViewModelFactory())
            .get(AuroraDashboardViewModel::class.java)

        // 观察首页快照，刷新标题、副标题与卡片列表。
        viewModel.state.observe(viewLifecycleOwner) { snapshot ->
            titleView.text = snapshot.greetingTitle
            subtitleView.text = snapshot.greetingSubtitle
            adapter.setTiles(snapshot.featureTiles)
        }

        // This is called after observing, so the new value reaches the observer. It runs again on
        // each view recreation and replaces the state with a fresh snapshot.
        viewModel.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
