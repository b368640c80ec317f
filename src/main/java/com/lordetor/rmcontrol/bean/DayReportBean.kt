package com.lordetor.rmcontrol.bean

/**
 * A daily report as the server sends it, kept in MGlobal.
 */
class DayReportBean
