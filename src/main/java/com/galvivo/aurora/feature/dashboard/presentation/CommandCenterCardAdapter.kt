/*
 * Renders feature tiles as a card list and reports the tapped tile through the callback given at
 * construction. The adapter keeps its own copy of the tiles, which setTiles replaces wholesale.
 * Each holder forwards clicks for whatever tile it last bound.
 */
package com.galvivo.aurora.feature.dashboard.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxf.djyqljyxyx.R
import app.feature.AuroraFeatureTile

class CommandCenterCardAdapter(
    private val onRouteClick: (AuroraFeatureTile) -> Unit
) : RecyclerView.Adapter<CommandCenterCardAdapter.AuroraTileHolder>() {

    /**
     * The adapter holds its own copy of the tiles, so later changes to the list passed into
     * setTiles do not reach the adapter without another call.
     */
    private val tiles = mutableListOf<AuroraFeatureTile>()

    /**
     * 创建列表项时把点击回调交给 ViewHolder。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuroraTileHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_command_center_tile, parent, false)
        return AuroraTileHolder(view, onRouteClick)
    }

    override fun onBindViewHolder(holder: AuroraTileHolder, position: Int) {
        holder.bind(tiles[position])
    }

    override fun getItemCount(): Int = tiles.size

    /**
     * 替换全部卡片并通过 `notifyDataSetChanged` 刷新列表。
     */
    fun setTiles(newTiles: List<AuroraFeatureTile>) {
        tiles.clear()
        tiles.addAll(newTiles)
        // Every row is rebound, including cards whose content did not change.
        notifyDataSetChanged()
    }

    class AuroraTileHolder(
        itemView: View,
        private val onRouteClick: (AuroraFeatureTile) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.textTileTitle)
        private val subtitleView: TextView = itemView.findViewById(R.id.textTileSubtitle)
        private val highlightView: TextView = itemView.findViewById(R.id.textTileHighlight)

        fun bind(tile: AuroraFeatureTile) {
            titleView.text = tile.title
            subtitleView.text = tile.subtitle
            highlightView.text = tile.highlight
            // Holders are recycled, so the listener is reset on each bind. This captures the
            // current tile rather than one shown earlier at another position.
            itemView.setOnClickListener {
                onRouteClick(tile)
            }
        }
    }
}
