/*
 * Lets callers test a possibly null URL with matches and always get a non-null result from
 * rewrite.
 */
package app.common;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UrlRewriter {
    boolean matches(@Nullable String url);

    @NotNull
    String rewrite(@Nullable String url);
}
