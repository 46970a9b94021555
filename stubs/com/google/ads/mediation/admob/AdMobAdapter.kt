// Stand-in for the AdMob mediation adapter (an ad service, not rebuilt): the key of the network
// extras that carry Prebid's targeting.
package com.google.ads.mediation.admob

class AdMobAdapter
