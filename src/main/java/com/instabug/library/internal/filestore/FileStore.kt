package com.instabug.library.internal.filestore

import com.instabug.library.sessionreplay.SpanDirectory

/**
 * Processes the files of the given spans, giving the ids of the spans it processed.
 */
internal typealias FileStore = FileOperation<List<SpanDirectory>, List<String>>
