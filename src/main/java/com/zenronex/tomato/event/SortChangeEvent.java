/*
 * Stateless marker that CalendarFragment posts after deleting a thing, carrying no data.
 */
package com.zenronex.tomato.event;

public class SortChangeEvent {
}
