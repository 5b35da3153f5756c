/*
 * Watches a directory tree for file creation, change and deletion, and reports each event to a
 * callback on one background thread. registerAll walks the tree and registers every directory with
 * a single WatchService, recording which directory each WatchKey belongs to. processEvents then
 * starts a daemon thread that takes keys, resolves each event's name against the recorded
 * directory and calls the trigger. destroy closes the service, which ends that thread.
 */
package com.alibaba.rock.util;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 目录监控：监听目录及其子目录下文件的创建、修改和删除，在独立线程中回调
 */
public class DirectoryWatcher {

    private final WatchService watcher;

    /**
     * A concurrent map, because registerAll may fill it while the watcher thread reads from it.
     */
    private final Map<WatchKey, Path> keys = new ConcurrentHashMap<WatchKey, Path>();

    public DirectoryWatcher() throws IOException {
        this.watcher = FileSystems.getDefault().newWatchService();
    }

    public void registerAll(String folder) throws IOException {
        Files.walkFileTree(Paths.get(folder), new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // Only directories present during the walk are registered. A directory created
                // later raises a create event in its parent, but its own contents are not watched
                // unless registerAll runs again.
                keys.put(dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY), dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    public void processEvents(final WatchTrigger trigger) {
        Thread thread = new Thread(new Runnable() {

            @SuppressWarnings("unchecked")
            public void run() {
                while (true) {
                    WatchKey key;
                    try {
                        // take blocks until a key has events. After destroy closes the service,
                        // take throws ClosedWatchServiceException, which ends this loop.
                        key = watcher.take();
                    } catch (InterruptedException e) {
                        return;
                    } catch (ClosedWatchServiceException e) {
                        return;
                    }
                    Path dir = keys.get(key);
                    for (WatchEvent<?> event : key.pollEvents()) {
                        // A key that is not yet in the map, for example one whose put has not
                        // finished, has no directory to resolve against, so its events are
                        // dropped. OVERFLOW events carry no file name.
                        if (dir == null || event.kind() == StandardWatchEventKinds.OVERFLOW) {
                            continue;
                        }
                        WatchEvent<Path> pathEvent = (WatchEvent<Path>) event;
                        // For example, an event for a.txt on the key of /data/in gives fullPath
                        // /data/in/a.txt and fileName a.txt.
                        trigger.callback(dir.resolve(pathEvent.context()), pathEvent.context(), pathEvent);
                    }
                    // Without reset the key is never queued again, and no further events for its
                    // directory would arrive.
                    key.reset();
                }
            }
        }, "directory-watcher");
        // As a daemon, the thread does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 关闭监听，监听线程随之结束
     */
    public void destroy() throws IOException {
        watcher.close();
    }

    public interface WatchTrigger {

        void callback(Path fullPath, Path fileName, WatchEvent<Path> event);
    }
}
