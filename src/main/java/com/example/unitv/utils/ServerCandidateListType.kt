/*
 * Captures List<ServerCandidate> as a runtime type that Gson can use to parse a JSON list.
 */
package com.example.unitv.utils

import com.google.gson.reflect.TypeToken

class ServerCandidateListType : TypeToken<List<ServerCandidate>>()
