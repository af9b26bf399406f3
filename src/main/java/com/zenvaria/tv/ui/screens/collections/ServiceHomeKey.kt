package com.zenvaria.tv.ui.screens.collections

/** Remote keys the service-home screen reacts to. */
enum class ServiceHomeKey { LEFT, RIGHT, UP, DOWN, SELECT, BACK }
