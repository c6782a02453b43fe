package adsclient

import calls.CallRecord

// The paid-event listener of a native ad: the record holds the ad's channel and its wrapper.
class PaidEventForwarder(val call: CallRecord)
