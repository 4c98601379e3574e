package com.music.model

/**
 * One ring category: its picture (a drawable) and its name, which the ring list screen matches.
 */
class SongCategory(var image: Int, var name: String)
