/*
 * Each constant carries the route path that its card opens under /aurora.
 */
package com.galvivo.aurora.core.navigation

/**
 * 首页卡片打开的路由。
 */
enum class AuroraRouteTag(val path: String) {
    COMMAND_CENTER("/aurora/command-center"),
    TREND_RADAR("/aurora/trend-radar"),
    SAFE_ZONE("/aurora/safe-zone")
}
