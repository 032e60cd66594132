/*
 * Runs work off the main thread and hands results back on it through one shared main-looper
 * handler. execute uses an unbounded cached pool. executeLastInFirstOut uses a fixed pool whose
 * queue pushes new tasks to its front, so among many waiting image loads the newest start first.
 * executeMethod finds a method by name and by the runtime types of its arguments through
 * reflection, runs it on the cached pool and posts the return value to the callback. executeDelay
 * only posts a delayed callback.
 */
package com.jalredex.education.weex.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 * execute 在工作线程执行任务；executeLastInFirstOut 后提交的任务先执行（列表图片加载）；
 * 回调都在主线程执行。
 */
public class ThreadPool {

    /**
     * 回调接口，methodName 为执行的方法名，result 为方法返回值
     */
    public interface ThreadPoolMethodCallBack {
        void callBack(String methodName, Object result);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * At least two threads, otherwise one per processor: 8 cores give 8, and 1 core gives 2. Core
     * and maximum sizes are equal, so the pool never grows past this.
     */
    private static final int LIFO_THREADS = Math.max(2, Runtime.getRuntime().availableProcessors());

    // offer puts each new task at the head of the queue, so the newest waiting task runs first
    private static final ExecutorService LIFO_EXECUTOR = new ThreadPoolExecutor(LIFO_THREADS, LIFO_THREADS,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>() {
        @Override
        public boolean offer(Runnable runnable) {
            return offerFirst(runnable);
        }
    });

    /**
     * Bound to the main looper explicitly, so it works whichever thread first loads the class.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void executeLastInFirstOut(Runnable runnable) {
        LIFO_EXECUTOR.execute(runnable);
    }

    /**
     * 延时 ms 毫秒后在主线程回调，methodName 为 "executeDelay"，result 为 null
     */
    public static void executeDelay(long ms, final ThreadPoolMethodCallBack callBack) {
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.callBack("executeDelay", null);
            }
        }, ms);
    }

    /**
     * 在工作线程执行 target 的 methodName 方法（包括 protected/private 及父类中的方法），
     * 结果在主线程交给 callBack；方法找不到或执行异常时 result 为 null
     */
    public static void executeMethod(final ThreadPoolMethodCallBack callBack, final Object target,
                                      final String methodName, final Object... args) {
        execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // Takes the first declared method whose name, argument count and types fit. It
                    // looks in the target's own class first, then in each superclass.
                    Method method = findMethod(target.getClass(), methodName, args);
                    if (method == null) {
                        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
                    }
                    // Lets private and protected methods be invoked as well as public ones.
                    method.setAccessible(true);
                    result = method.invoke(target, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object methodResult = result;
                // A null callBack just runs the method for its side effects.
                if (callBack != null) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.callBack(methodName, methodResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the superclass chain is walked, so a method declared solely on an interface is not
     * found. Among overloads that all fit, the winner depends on the order getDeclaredMethods
     * returns, which is unspecified.
     */
    private static Method findMethod(Class<?> cls, String methodName, Object[] args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && isArgumentsMatch(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        return null;
    }

    // a null argument fits any object parameter; a primitive parameter is left to invoke's unboxing
    private static boolean isArgumentsMatch(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // For example, args (null, 5) match (String, int): null fits the object parameter, and
            // 5 skips the isInstance test because int is primitive. A null against int fails. A
            // non-null argument against a primitive always passes here, and a type mismatch then
            // surfaces as an invoke exception.
            if (args[i] == null ? types[i].isPrimitive()
                    : !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks the calling thread. An interruption ends the sleep early and is only printed.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
