package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse-geocoding address (no registry serves that SDK).
 */
public class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
