/*
 * Cell contract: getContent gives the value that is sorted and diffed, and getId gives the cell's
 * identity.
 */
package com.evrencoskun.tableview.e;

public interface g {
    Object getContent();

    String getId();
}
