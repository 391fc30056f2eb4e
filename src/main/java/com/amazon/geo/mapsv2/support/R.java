package com.amazon.geo.mapsv2.support;

/**
 * @hide
 */
public final class R {
	public static final class attr {
		public static final int amzn_cameraBearing = 0x7f010026;

		/**  = Latitude of the target of the camera. */
		public static final int amzn_cameraTargetLat = 0x7f010027;

		/**  = Longitude of the target of the camera. */
		public static final int amzn_cameraTargetLng = 0x7f010028;

		/**  = Angle, in degrees, of the camera angle from the nadir (directly facing the Earth). */
		public static final int amzn_cameraTilt = 0x7f010029;

		/**  = Zoom level near the center of the screen. */
		public static final int amzn_cameraZoom = 0x7f01002a;

		public static final int amzn_liteMode = 0x7f01002b;

		public static final int amzn_mapType = 0x7f010025;

		public static final int amzn_uiCompass = 0x7f01002c;

		public static final int amzn_uiRotateGestures = 0x7f01002d;

		public static final int amzn_uiScrollGestures = 0x7f01002e;

		/**  = Tilt gesture enabled toggle.
		<p>Must be a boolean value, either "<code>true</code>" or
		"<code>false</code>".
		*/
		public static final int amzn_uiTiltGestures = 0x7f01002f;

		/**  = Zoom enabled/disabled toggle.
		<p>Must be a boolean value, either "<code>true</code>" or
		"<code>false</code>".
		*/
		public static final int amzn_uiZoomControls = 0x7f010030;

		/**  = Zoom gestures enabled/disabled toggle.
		<p>Must be a boolean value, either "<code>true</code>" or
		"<code>false</code>".
		*/
		public static final int amzn_uiZoomGestures = 0x7f010031;

		public static final int amzn_useViewLifecycle = 0x7f010032;

		public static final int amzn_zOrderOnTop = 0x7f010033;

		public static final int amzn_uiMapToolbar = 0x7f010034;
	}

	public static final class bool {
		public static final int amazon_maps_class_replacer = 0x7f070007;
	}

	public static final class id {
		public static final int amzn_hybrid = 0x7f0a001b;
		public static final int amzn_none = 0x7f0a001c;
		public static final int amzn_normal = 0x7f0a001d;
		public static final int amzn_satellite = 0x7f0a001e;
		public static final int amzn_terrain = 0x7f0a001f;
	}

	public static final class integer {
		public static final int amazon_maps_client_lib_version = 0x7f0b0003;
		public static final int amazon_maps_services_version = 0x7f0b0004;
	}

	public static final class string {
		public static final int amazon_maps_api_build = 0x7f0c0024;
		public static final int amazon_maps_service_missing_manual_message = 0x7f0c0025;
		public static final int amazon_maps_service_missing_message = 0x7f0c0026;
		public static final int amazon_maps_service_missing_title = 0x7f0c0027;
		public static final int amazon_maps_service_update_manual_message = 0x7f0c0028;
		public static final int amazon_maps_service_update_message = 0x7f0c0029;
		public static final int amazon_maps_service_update_title = 0x7f0c002a;
		public static final int amazon_maps_unhandled_title = 0x7f0c002b;
		public static final int amazon_maps_update = 0x7f0c002c;
	}

	public static final class styleable {
		public static final int AmznMapAttrs_amzn_cameraBearing = 1;

		/**  = Latitude of the target of the camera. */
		public static final int AmznMapAttrs_amzn_cameraTargetLat = 2;

		/**  = Longitude of the target of the camera. */
		public static final int AmznMapAttrs_amzn_cameraTargetLng = 3;

		/**  = Angle, in degrees, of the camera angle from the nadir (directly facing the Earth). */
		public static final int AmznMapAttrs_amzn_cameraTilt = 4;

		/**  = Zoom level near the center of the screen. */
		public static final int AmznMapAttrs_amzn_cameraZoom = 5;

		public static final int AmznMapAttrs_amzn_liteMode = 6;

		public static final int AmznMapAttrs_amzn_uiCompass = 7;

		public static final int AmznMapAttrs_amzn_uiRotateGestures = 8;

		public static final int AmznMapAttrs_amzn_uiScrollGestures = 9;

		/**  = Tilt gesture enabled toggle.
		 <p>Must be a boolean value, either "<code>true</code>" or
		 "<code>false</code>".
		 */
		public static final int AmznMapAttrs_amzn_uiTiltGestures = 10;

		/**  = Zoom enabled/disabled toggle.
		 <p>Must be a boolean value, either "<code>true</code>" or
		 "<code>false</code>".
		 */
		public static final int AmznMapAttrs_amzn_uiZoomControls = 11;

		/**  = Zoom gestures enabled/disabled toggle.
		 <p>Must be a boolean value, either "<code>true</code>" or
		 "<code>false</code>".
		 */
		public static final int AmznMapAttrs_amzn_uiZoomGestures = 12;

		public static final int AmznMapAttrs_amzn_useViewLifecycle = 13;

		public static final int AmznMapAttrs_amzn_zOrderOnTop = 14;

		public static final int AmznMapAttrs_amzn_uiMapToolbar = 15;

		/** Attributes that can be used with a AmznMapFragment.
		 * The AmznMapAttrs_* constants are indexes into this array.
		 */
		public static final int[] AmznMapAttrs = {
				0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
				0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
				0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
				0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034
		};
	};
}
