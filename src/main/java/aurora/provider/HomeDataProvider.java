/*
 * Supplies the home screen's CommandCenterSnapshot, and getModel must not return null.
 */
package aurora.provider;

import app.snapshot.CommandCenterSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * 首页数据源 SPI。
 */
public interface HomeDataProvider {
    @NotNull
    CommandCenterSnapshot getModel();
}
