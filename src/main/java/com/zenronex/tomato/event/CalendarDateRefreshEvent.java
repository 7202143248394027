/*
 * Stateless marker; posting one makes CalendarFragment reload its selected day and month.
 */
package com.zenronex.tomato.event;

public class CalendarDateRefreshEvent {
}
