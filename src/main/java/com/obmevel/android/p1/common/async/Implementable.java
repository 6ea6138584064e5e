/*
 * A Runnable that carries a name, so tasks such as UI-thread posts can be labeled; subclasses put
 * their work in implement().
 */
package com.obmevel.android.p1.common.async;

/**
 * A named task: run() calls implement().
 */
public abstract class Implementable implements Runnable {

    public final String name;

    public Implementable(String name) {
        this.name = name;
    }

    public abstract void implement();

    @Override
    public void run() {
        implement();
    }
}
