/*
 * Gathers four raw country hints from the platform in detect and passes them to pick, which holds
 * all of the selection logic and needs no Context. Each telephony read is wrapped in runCatching,
 * so a missing or failing telephony service gives null hints instead of an exception. The time
 * zone hint is not a country code, so pick first converts it through the fixed ZONES table and
 * then tests it like the other hints.
 */
package com.zenvaria.tv.music

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.TimeZone

/**
 * Determines the user's country as a two-letter code.
 *
 * Sources, in order: the network country, the SIM country, the time zone id
 * mapped offline to a country, then the locale country. The first value that
 * is exactly two letters wins.
 */
object DeviceCountry {

    /**
     * @return an uppercase ISO-3166 alpha-2 code, or null when none could
     *   be determined.
     */
    fun detect(context: Context): String? {
        // If this call fails or finds no service, telephony stays null and the safe calls below
        // yield null for both telephony hints.
        val telephony = runCatching {
            context.getSystemService(TelephonyManager::class.java)
        }.getOrNull()
        // An exception while reading becomes null. A blank or malformed value is not rejected
        // here; it fails the letter check in pick instead.
        val network = runCatching { telephony?.networkCountryIso }.getOrNull()
        // Lowercase values are fine because pick uppercases whichever value wins.
        val sim = runCatching { telephony?.simCountryIso }.getOrNull()
        // This is an IANA id such as Europe/Berlin, and it only counts if ZONES has that exact
        // key.
        val tz = TimeZone.getDefault().id
        // This is empty when the default locale has no region, and pick then skips it.
        val locale = Locale.getDefault().country
        return pick(network, sim, tz, locale)
    }

    /**
     * Example: network "", sim "nl", zone "Europe/Berlin" and region "US" give "NL", because the
     * empty network value fails the length test and the SIM value is the first to pass.
     */
    internal fun pick(
        network: String?,
        sim: String?,
        timeZone: String?,
        region: String?,
    ): String? {
        // The map lookup is exact and case-sensitive. An unknown or null id yields null, which the
        // filter below skips.
        val zoneCode = timeZone?.let { ZONES[it] }
        // The sequence is lazy, so later hints are not checked once one passes. Values like "001"
        // or "U1" fail the all-letters test, and uppercasing uses Locale.ROOT so the result does
        // not depend on the device language.
        return sequenceOf(network, sim, zoneCode, region)
            .firstOrNull { it != null && it.length == 2 && it.all(Char::isLetter) }
            ?.uppercase(Locale.ROOT)
    }

    /** Offline IANA time zone id → country map. */
    internal val ZONES: Map<String, String> = mapOf(
        "Europe/Amsterdam" to "NL", "Europe/Brussels" to "BE",
        "America/Paramaribo" to "SR", "America/Curacao" to "CW",
        "America/Aruba" to "AW", "Europe/Berlin" to "DE", "Europe/Vienna" to "AT",
        "Europe/Zurich" to "CH", "Europe/Paris" to "FR", "Europe/Madrid" to "ES",
        "Atlantic/Canary" to "ES", "Europe/Rome" to "IT", "Europe/Lisbon" to "PT",
        "Europe/London" to "GB", "Europe/Dublin" to "IE", "Europe/Luxembourg" to "LU",
        "Europe/Copenhagen" to "DK", "Europe/Oslo" to "NO", "Europe/Stockholm" to "SE",
        "Europe/Helsinki" to "FI", "Europe/Warsaw" to "PL", "Europe/Prague" to "CZ",
        "Europe/Budapest" to "HU", "Europe/Bucharest" to "RO", "Europe/Sofia" to "BG",
        "Europe/Athens" to "GR", "Europe/Istanbul" to "TR", "Europe/Moscow" to "RU",
        "Europe/Kiev" to "UA", "Europe/Kyiv" to "UA", "Europe/Belgrade" to "RS",
        "Europe/Zagreb" to "HR",
        // North America
        "America/New_York" to "US", "America/Chicago" to "US", "America/Denver" to "US",
        "America/Los_Angeles" to "US", "America/Phoenix" to "US", "America/Anchorage" to "US",
        "Pacific/Honolulu" to "US", "America/Detroit" to "US",
        "America/Toronto" to "CA", "America/Vancouver" to "CA", "America/Edmonton" to "CA",
        "America/Winnipeg" to "CA", "America/Halifax" to "CA", "America/Montreal" to "CA",
        "America/Mexico_City" to "MX", "America/Monterrey" to "MX",
        "America/Tijuana" to "MX", "America/Cancun" to "MX",
        // Latin America
        "America/Bogota" to "CO", "America/Lima" to "PE", "America/Santiago" to "CL",
        "America/Argentina/Buenos_Aires" to "AR", "America/Buenos_Aires" to "AR",
        "America/Sao_Paulo" to "BR", "America/Caracas" to "VE", "America/Guayaquil" to "EC",
        "America/Montevideo" to "UY", "America/Port_of_Spain" to "TT",
        "America/Jamaica" to "JM", "America/Santo_Domingo" to "DO",
        "America/Puerto_Rico" to "PR",
        // Asia
        "Asia/Kolkata" to "IN", "Asia/Calcutta" to "IN", "Asia/Karachi" to "PK",
        "Asia/Dhaka" to "BD", "Asia/Tokyo" to "JP", "Asia/Seoul" to "KR",
        "Asia/Taipei" to "TW", "Asia/Hong_Kong" to "HK", "Asia/Shanghai" to "CN",
        "Asia/Singapore" to "SG", "Asia/Kuala_Lumpur" to "MY", "Asia/Jakarta" to "ID",
        "Asia/Manila" to "PH", "Asia/Bangkok" to "TH", "Asia/Ho_Chi_Minh" to "VN",
        "Asia/Saigon" to "VN",
        // Middle East
        "Asia/Dubai" to "AE", "Asia/Riyadh" to "SA", "Asia/Qatar" to "QA",
        "Asia/Kuwait" to "KW", "Asia/Jerusalem" to "IL", "Asia/Tehran" to "IR",
        "Asia/Baghdad" to "IQ", "Asia/Beirut" to "LB", "Asia/Amman" to "JO",
        // Africa
        "Africa/Cairo" to "EG", "Africa/Casablanca" to "MA", "Africa/Algiers" to "DZ",
        "Africa/Tunis" to "TN", "Africa/Lagos" to "NG", "Africa/Accra" to "GH",
        "Africa/Nairobi" to "KE", "Africa/Johannesburg" to "ZA",
        // Oceania
        "Australia/Sydney" to "AU", "Australia/Melbourne" to "AU", "Australia/Brisbane" to "AU",
        "Australia/Perth" to "AU", "Australia/Adelaide" to "AU", "Pacific/Auckland" to "NZ",
    )
}
