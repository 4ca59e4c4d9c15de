package app.contract;

// Marker interface
public interface SettingsMarker {
}
