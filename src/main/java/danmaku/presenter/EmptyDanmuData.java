/*
 * Empty class that declares no fields, methods or constructors.
 */
package danmaku.presenter;

public class EmptyDanmuData {
}
