package results

// What a load made from a request.
class LoadResult(val request: Any?)
