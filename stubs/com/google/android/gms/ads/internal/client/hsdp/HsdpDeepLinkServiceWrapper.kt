// Stand-in for the ad SDK's deep-link service wrapper; the project only checks it is there.
package com.google.android.gms.ads.internal.client.hsdp

class HsdpDeepLinkServiceWrapper
