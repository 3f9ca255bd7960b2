/*
 * Contract for storing name/value variables in bulk and fetching one by its name.
 */
package com.dorrano.swipelock.free.appvars;

public interface AppVariableDao {

    void insert(AppVariable... variables);

    AppVariable getByName(String name);

}
