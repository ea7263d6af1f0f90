// Stand-in for the Baidu map SDK's BaiduMap: nothing is drawn; it keeps what the code puts on the
// map (overlays, the shown info window, the map status, the listeners) so that a run can read it,
// and its perform* methods play the user's taps and the map's "loaded" event, calling the code's
// own listeners as the real map would.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		void onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	// Everything on the map, oldest first.
	public final List<Overlay> overlays = new ArrayList<Overlay>();

	private InfoWindow infoWindow;
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedCallback mapLoadedCallback;

	BaiduMap() {
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public void addOverlays(List<OverlayOptions> options) {
		for (OverlayOptions o : options) {
			addOverlay(o);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	// The info window shown now, or null.
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
	}

	// The markers among the overlays, oldest first.
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	// A tap on the map at a point: the code's OnMapClickListener gets it.
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	// A tap on a marker: the code's OnMarkerClickListener gets it. Returns what the listener
	// returned (false when there is none).
	public boolean performMarkerClick(Marker marker) {
		if (markerClickListener == null) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}

	// A tap on the info window shown now: its OnInfoWindowClickListener gets it.
	public void performInfoWindowClick() {
		if (infoWindow != null && infoWindow.getListener() != null) {
			infoWindow.getListener().onInfoWindowClick();
		}
	}

	// The map has loaded: the code's OnMapLoadedCallback runs. MapView calls this once, when it is
	// first laid out; a run may call it again after setting a callback later.
	public void performMapLoaded() {
		if (mapLoadedCallback != null) {
			mapLoadedCallback.onMapLoaded();
		}
	}
}
