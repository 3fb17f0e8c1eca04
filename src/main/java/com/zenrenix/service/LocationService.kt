/*
 * Runs as a foreground service that turns fused-location speed readings into a smoothed speed in
 * knots and a speed zone filtered by hysteresis, and publishes both to the injected
 * LocationManager and to an ongoing notification. ACTION_START posts the notification, requests
 * high-accuracy updates and starts a loop that flags a lost signal; ACTION_STOP and onDestroy
 * remove the callback and cancel both jobs. Each fix passes from locationCallback through
 * handleLocationUpdate, which smooths the speed and runs determineZoneWithHysteresis against the
 * zone list collected from BoatZoneRepository. It then pushes the speed, zone, transition state
 * and notification text. The fix handler and the retry and loss-monitor coroutines share state
 * held in plain fields.
 */
package com.zenrenix.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.zenrenix.MainActivity
import com.zenrenix.R
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.domain.location.LocationManager
import com.zenrenix.domain.model.GpsState
import com.zenrenix.domain.repository.BoatZoneRepository
import dagger.hilt.android.AndroidEntryPoint
import java.io.FileDescriptor
import java.io.PrintWriter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Foreground service that provides GPS speed updates and classifies boat speed zones.
 */
@AndroidEntryPoint(Service::class)
class LocationService : Hilt_LocationService() {

	@Inject
	lateinit var locationManager: LocationManager

	@Inject
	lateinit var boatZoneRepository: BoatZoneRepository

	private lateinit var fusedLocationClient: FusedLocationProviderClient
	/**
	 * SupervisorJob keeps a failed child, such as the zone collector, from cancelling the retry
	 * and loss-monitor jobs; Main.immediate runs those jobs on the main thread, where the location
	 * callback also runs.
	 */
	private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

	private var locationRequest: LocationRequest? = null
	/**
	 * Set only when the fused client reports success, so repeated requestLocationUpdates calls
	 * after that become no-ops until stopTracking clears it.
	 */
	private var callbackRegistered = false
	private var retryJob: Job? = null
	private var lossMonitorJob: Job? = null
	/**
	 * Zero means no low-speed period is running; otherwise it holds the time the smoothed speed
	 * first fell below STATIONARY_THRESHOLD_KNOTS.
	 */
	private var lowSpeedStartMillis: Long = 0L

	/**
	 * Zero doubles as "no history": the next fix seeds the average from the raw value instead of
	 * blending.
	 */
	private var smoothedSpeedKnots = 0f
	private var lastRawSpeedKnots = 0f
	private var lastSpeedTimestampMillis: Long = 0L
	/**
	 * Stays false until the first fix that carries a speed, so the loss monitor never reports a
	 * loss before any signal was seen.
	 */
	private var hasSpeedFix = false

	/**
	 * Sorted by minSpeedKnots, so firstOrNull in zone lookup returns the matching zone with the
	 * lowest minimum.
	 */
	private var allZones: List<BoatZoneEntity> = emptyList()
	private val zoneTransitionState = ZoneTransitionState()

	/**
	 * Only the newest location in a batched result is used; a result with no location is ignored.
	 */
	private val locationCallback = object : LocationCallback() {
		override fun onLocationResult(result: LocationResult) {
			val lastLocation = result.lastLocation ?: return
			handleLocationUpdate(lastLocation)
		}
	}

	override fun onCreate() {
		super.onCreate()
		createNotificationChannel()
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
		// Keep the zones, sorted by minimum speed, for zone determination
		serviceScope.launch(Dispatchers.IO) {
			// Collects for the life of serviceScope, so edits to zones replace the list used by
			// later fixes without restarting tracking.
			boatZoneRepository.getAll().collect { zones ->
				allZones = zones.sortedBy { it.minSpeedKnots }
			}
		}
	}

	/**
	 * START_NOT_STICKY on every path means the system does not recreate the service after killing
	 * it. A null intent or an unknown action stops the service at once.
	 */
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		when (intent?.action) {
			ACTION_START -> {
				// The notification goes up before the permission check in startTracking, so the
				// service enters the foreground even when it then stops itself.
				startAsForegroundWaiting()
				startTracking()
				return START_NOT_STICKY
			}
			ACTION_STOP -> {
				stopTracking()
				stopForeground(STOP_FOREGROUND_REMOVE)
				stopSelf()
				return START_NOT_STICKY
			}
		}
		stopSelf()
		return START_NOT_STICKY
	}

	override fun onDestroy() {
		stopTracking()
		serviceScope.cancel()
		super.onDestroy()
	}

	override fun onBind(intent: Intent?): IBinder? = null

	/**
	 * Prints the fields for a service dump: smoothed and raw speed to two decimals, the current
	 * zone or "none", GPS state, whether a fix was seen and the time of the last speed update.
	 */
	override fun dump(fd: FileDescriptor?, writer: PrintWriter, args: Array<out String>?) {
		writer.println("LocationService state")
		writer.println("speed_knots=${"%.2f".format(smoothedSpeedKnots)}")
		writer.println("raw_knots=${"%.2f".format(lastRawSpeedKnots)}")
		writer.println("zone=${zoneTransitionState.currentZone?.name ?: "none"}")
		writer.println("gps_state=${locationManager.gpsState.value}")
		writer.println("has_fix=$hasSpeedFix")
		writer.println("last_update_ms=$lastSpeedTimestampMillis")
	}

	private fun startAsForegroundWaiting() {
		startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.waiting_for_gps)))
		locationManager.updateGpsState(GpsState.WAITING)
	}

	private fun startTracking() {
		if (!hasRequiredLocationPermissions()) {
			Log.w(TAG, "Foreground location permission missing; stopping service")
			stopSelf()
			return
		}

		// Asks for a fix every 5 s but accepts them as often as every 2 s.
		val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, LOCATION_INTERVAL_MS)
			.setMinUpdateIntervalMillis(FASTEST_INTERVAL_MS)
			.build()
		locationRequest = request

		requestLocationUpdates(request)
		startLossMonitor()
	}

	/**
	 * Does not block: success marks the callback as registered and cancels any pending retry,
	 * failure schedules a retry, and a SecurityException thrown at once stops the service.
	 */
	private fun requestLocationUpdates(request: LocationRequest) {
		if (callbackRegistered) return
		try {
			fusedLocationClient.requestLocationUpdates(
				request,
				locationCallback,
				Looper.getMainLooper()
			).addOnSuccessListener {
				callbackRegistered = true
				retryJob?.cancel()
			}.addOnFailureListener { error ->
				Log.e(TAG, "Failed requesting location updates", error)
				scheduleRetry()
			}
		} catch (se: SecurityException) {
			Log.e(TAG, "Location permission revoked while starting updates", se)
			stopSelf()
		}
	}

	/**
	 * Allows only one pending retry; after 10 s it checks permissions again and re-requests with
	 * the stored request, doing nothing if none was built.
	 */
	private fun scheduleRetry() {
		if (retryJob?.isActive == true) return
		retryJob = serviceScope.launch {
			delay(RETRY_DELAY_MS)
			if (!hasRequiredLocationPermissions()) {
				stopSelf()
				return@launch
			}
			val request = locationRequest ?: return@launch
			requestLocationUpdates(request)
		}
	}

	/**
	 * Checks permissions on every fix because they can be revoked while the service runs; a fix
	 * without speed leaves all state untouched, including the timestamp the loss monitor reads.
	 */
	private fun handleLocationUpdate(location: Location) {
		if (!hasRequiredLocationPermissions()) {
			Log.w(TAG, "Location permission revoked while running; stopping service")
			stopSelf()
			return
		}

		if (!location.hasSpeed()) {
			return
		}

		hasSpeedFix = true
		val now = System.currentTimeMillis()
		lastSpeedTimestampMillis = now
		locationManager.updateGpsState(GpsState.ACTIVE)

		// Converts m/s to knots, for example 5 m/s × 1.943844 ≈ 9.72 kn.
		val rawKnots = location.speed * KNOTS_PER_METER_PER_SECOND
		lastRawSpeedKnots = rawKnots
		// Exponential moving average with alpha 0.3: with a smoothed 10 kn and a raw 20 kn, 0.3×20
		// + 0.7×10 = 13 kn.
		smoothedSpeedKnots = if (smoothedSpeedKnots == 0f) {
			rawKnots
		} else {
			(EMA_ALPHA * rawKnots) + ((1 - EMA_ALPHA) * smoothedSpeedKnots)
		}

		// Forces the speed to zero only after it has stayed under 0.5 kn for 60 s, so GPS drift at
		// rest settles to zero instead of showing a small speed. Any reading at or above 0.5 kn
		// restarts that wait.
		if (smoothedSpeedKnots < STATIONARY_THRESHOLD_KNOTS) {
			if (lowSpeedStartMillis == 0L) {
				lowSpeedStartMillis = now
			}
			if (now - lowSpeedStartMillis >= STATIONARY_DRIFT_DURATION_MS) {
				smoothedSpeedKnots = 0f
			}
		} else {
			lowSpeedStartMillis = 0L
		}

		// The zone comes from the smoothed speed, after the stationary reset, so a reset to zero
		// can move the zone toward the lowest band.
		val determined = determineZoneWithHysteresis(
			speedKnots = smoothedSpeedKnots,
			state = zoneTransitionState,
			zones = allZones,
			now = now
		)

		// hasFix is always true here because only fixes with a speed reach this point.
		locationManager.updateSpeed(
			speedKnots = smoothedSpeedKnots,
			rawSpeedKnots = rawKnots,
			hasFix = true,
			updatedAtMillis = now
		)
		locationManager.updateZone(determined)
		locationManager.updateZoneTransition(
			currentZone = zoneTransitionState.currentZone,
			candidateZone = zoneTransitionState.candidateZone,
			candidateSinceMillis = zoneTransitionState.candidateTimestamp,
			switchedAtMillis = zoneTransitionState.currentZoneSinceTimestamp
		)

		updateNotificationActive(smoothedSpeedKnots, determined)
	}

		/**
		 * Zone ranges are half-open, [min, max). The first match becomes current with no delay. A
		 * different zone replaces it only after three gates: the speed clears the current band by
		 * the deadband, the current zone has been held 15 s, and the same target has stayed the
		 * candidate for another 15 s.
		 */
		private fun determineZoneWithHysteresis(
			speedKnots: Float,
			state: ZoneTransitionState,
			zones: List<BoatZoneEntity>,
			now: Long
		): BoatZoneEntity? {
			val determinedZone = zones.firstOrNull { speedKnots >= it.minSpeedKnots && speedKnots < it.maxSpeedKnots }

			// While no zone is current, each call adopts the matched zone, or null, at once with
			// no hysteresis.
			if (state.currentZone == null) {
				state.currentZone = determinedZone
				state.currentZoneSinceTimestamp = now
				state.candidateZone = null
				state.candidateTimestamp = 0L
				return state.currentZone
			}

			// Returning to the current zone, or matching it again, drops any pending candidate so
			// its dwell time starts over next time.
			if (determinedZone?.id == state.currentZone?.id) {
				state.candidateZone = null
				state.candidateTimestamp = 0L
				return state.currentZone
			}

			val current = state.currentZone ?: return determinedZone
			// Example: with current zone 0–5 and matched zone 5–10, a speed of 6 is still inside
			// the deadband; it must reach 7 (5 + 2) to count. A null match never counts, so the
			// zone is kept when the speed falls outside every band.
			val outsideDeadband = when {
				determinedZone == null -> false
				determinedZone.minSpeedKnots >= current.maxSpeedKnots ->
					speedKnots >= current.maxSpeedKnots + HYSTERESIS_DEADBAND_KNOTS
				determinedZone.maxSpeedKnots <= current.minSpeedKnots ->
					speedKnots <= current.minSpeedKnots - HYSTERESIS_DEADBAND_KNOTS
				else -> speedKnots > current.maxSpeedKnots + HYSTERESIS_DEADBAND_KNOTS ||
					speedKnots < current.minSpeedKnots - HYSTERESIS_DEADBAND_KNOTS
			}

			if (!outsideDeadband) {
				return state.currentZone
			}

			// Check dwell time in current zone
			if (now - state.currentZoneSinceTimestamp < HYSTERESIS_DWELL_MS) {
				return state.currentZone
			}

			val target = determinedZone ?: return state.currentZone

			// A new or changed target only starts its dwell timer here; the switch can come no
			// earlier than a later call at least 15 s on.
			val candidate = state.candidateZone
			if (candidate == null || candidate.id != target.id) {
				state.candidateZone = target
				state.candidateTimestamp = now
				return state.currentZone
			}

			// On success the timestamps reset, so the new zone must itself be held 15 s before it
			// can be left.
			val dwell = now - state.candidateTimestamp
			if (dwell >= HYSTERESIS_DWELL_MS) {
				state.currentZone = target
				state.currentZoneSinceTimestamp = now
				state.candidateZone = null
				state.candidateTimestamp = 0L
			}

			return state.currentZone
		}

	/**
	 * Polls every 2 s. After the first fix it marks the signal LOST once no speed update has
	 * arrived for 30 s. The next fix with speed sets the state back to ACTIVE.
	 */
	private fun startLossMonitor() {
		if (lossMonitorJob?.isActive == true) return
		lossMonitorJob = serviceScope.launch {
			while (true) {
				delay(LOSS_MONITOR_INTERVAL_MS)
				if (!hasSpeedFix) continue
				val now = System.currentTimeMillis()
				val stale = now - lastSpeedTimestampMillis >= GPS_SIGNAL_LOST_TIMEOUT_MS
				// Checking the current state keeps the LOST state and notification from being
				// re-posted on every poll.
				if (stale && locationManager.gpsState.value != GpsState.LOST) {
					locationManager.updateGpsState(GpsState.LOST)
					updateNotificationSignalLost()
				}
			}
		}
	}

	/**
	 * Safe to call more than once: each job is cancelled and cleared, and the flag is reset so a
	 * later start registers the callback again.
	 */
	private fun stopTracking() {
		retryJob?.cancel()
		retryJob = null
		lossMonitorJob?.cancel()
		lossMonitorJob = null
		// Also while the request is still pending, so no update reaches a stopped service.
		fusedLocationClient.removeLocationUpdates(locationCallback)
		callbackRegistered = false
	}

	/**
	 * Reuses the waiting text as the zone label when no zone matches.
	 */
	private fun updateNotificationActive(speedKnots: Float, zone: BoatZoneEntity?) {
		val speedText = getString(R.string.speed_knots, "%.1f".format(speedKnots))
		val zoneText = zone?.name ?: getString(R.string.waiting_for_gps)
		val body = getString(R.string.boat_mode_notification_active, speedText, zoneText)
		notify(buildNotification(body))
	}

	private fun updateNotificationSignalLost() {
		notify(buildNotification(getString(R.string.gps_signal_lost)))
	}

	private fun notify(notification: Notification) {
		val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		manager.notify(NOTIFICATION_ID, notification)
	}

	/**
	 * All updates reuse NOTIFICATION_ID, so each one replaces the foreground notification;
	 * setOnlyAlertOnce keeps the frequent updates from re-alerting.
	 */
	private fun buildNotification(contentText: String): Notification {
		return NotificationCompat.Builder(this, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle(getString(R.string.boat_mode_active))
			.setContentText(contentText)
			.setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
			.setOngoing(true)
			.setOnlyAlertOnce(true)
			.setContentIntent(createContentIntent())
			.build()
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a new
	 * one; FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent.
	 */
	private fun createContentIntent(): PendingIntent {
		val intent = Intent(this, MainActivity::class.java).apply {
			flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
		}
		return PendingIntent.getActivity(
			this,
			101,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
	}

	/**
	 * Creating a channel that already exists does not change its importance, so changing
	 * IMPORTANCE_HIGH here has no effect on installs where the channel already exists.
	 */
	private fun createNotificationChannel() {
		val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val channel = NotificationChannel(
			CHANNEL_ID,
			getString(R.string.boat_mode_channel_name),
			NotificationManager.IMPORTANCE_HIGH
		).apply {
			description = getString(R.string.boat_mode_channel_description)
		}
		manager.createNotificationChannel(channel)
	}

	/**
	 * Returns true only if fine or coarse location is granted and background location is also
	 * granted.
	 */
	private fun hasRequiredLocationPermissions(): Boolean {
		val hasFine = ContextCompat.checkSelfPermission(
			this,
			Manifest.permission.ACCESS_FINE_LOCATION
		) == PackageManager.PERMISSION_GRANTED
		val hasCoarse = ContextCompat.checkSelfPermission(
			this,
			Manifest.permission.ACCESS_COARSE_LOCATION
		) == PackageManager.PERMISSION_GRANTED
		val hasForeground = hasFine || hasCoarse
		if (!hasForeground) return false
		return ContextCompat.checkSelfPermission(
			this,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION
		) == PackageManager.PERMISSION_GRANTED
	}

	/**
	 * Mutated in place by determineZoneWithHysteresis; a candidate timestamp of 0 pairs with a
	 * null candidate.
	 */
	private data class ZoneTransitionState(
		var currentZone: BoatZoneEntity? = null,
		var currentZoneSinceTimestamp: Long = 0L,
		var candidateZone: BoatZoneEntity? = null,
		var candidateTimestamp: Long = 0L
	)

	companion object {
		private const val TAG = "LocationService"
		private const val CHANNEL_ID = "boat_mode"
		private const val NOTIFICATION_ID = 47013
		const val ACTION_START = "com.zenrenix.action.LOCATION_START"
		const val ACTION_STOP = "com.zenrenix.action.LOCATION_STOP"
		private const val LOCATION_INTERVAL_MS = 5000L
		private const val FASTEST_INTERVAL_MS = 2000L
		private const val HYSTERESIS_DWELL_MS = 15_000L
		private const val HYSTERESIS_DEADBAND_KNOTS = 2f
		private const val STATIONARY_THRESHOLD_KNOTS = 0.5f
		private const val STATIONARY_DRIFT_DURATION_MS = 60_000L
		/**
		 * Must stay well above LOCATION_INTERVAL_MS (5 s) so that normal gaps between fixes are
		 * not reported as a loss.
		 */
		private const val GPS_SIGNAL_LOST_TIMEOUT_MS = 30_000L
		private const val LOSS_MONITOR_INTERVAL_MS = 2000L
		private const val RETRY_DELAY_MS = 10_000L
		private const val KNOTS_PER_METER_PER_SECOND = 1.943844f
		/**
		 * Weight of each new reading; higher values follow changes faster but smooth less.
		 */
		private const val EMA_ALPHA = 0.3f

		/**
		 * startForegroundService requires the service to call startForeground soon, which
		 * onStartCommand does for ACTION_START before anything else.
		 */
		fun startService(context: Context) {
			val intent = Intent(context, LocationService::class.java).apply {
				action = ACTION_START
			}
			ContextCompat.startForegroundService(context, intent)
		}

		/**
		 * Sends ACTION_STOP through onStartCommand, which removes updates and the notification
		 * before stopping; a plain startService is used because no foreground start is required
		 * here.
		 */
		fun stopService(context: Context) {
			val intent = Intent(context, LocationService::class.java).apply {
				action = ACTION_STOP
			}
			context.startService(intent)
		}
	}
}
