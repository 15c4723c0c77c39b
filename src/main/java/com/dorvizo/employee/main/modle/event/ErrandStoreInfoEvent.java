/*
 * Empty event type that carries no data, so only its class is meaningful.
 */
package com.dorvizo.employee.main.modle.event;

public class ErrandStoreInfoEvent {
}
