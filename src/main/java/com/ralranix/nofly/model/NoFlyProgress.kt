package com.ralranix.nofly.model

/** Pages of areas downloaded so far, of total. */
class NoFlyProgress(val current: Int, val total: Int)
