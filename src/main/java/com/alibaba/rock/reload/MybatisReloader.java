/*
 * Watches a directory and hot-reloads MyBatis mapper XML files into the live Configuration when
 * they change. At startup it checks that the directory exists and registers a DirectoryWatcher. A
 * modify event for a file name that matches the pattern triggers reloadMapper. reloadMapper first
 * removes, by reflection on Configuration's private fields, everything the old file registered:
 * the loaded-resource marker, the cache, parameter maps, result maps with their nested maps, SQL
 * fragments, statements and selectKey entries. It then parses the file again with
 * XMLMapperBuilder. This order matters because XMLMapperBuilder skips a resource that is already
 * marked as loaded, and MyBatis rejects duplicate ids.
 */
package com.alibaba.rock.reload;

import com.alibaba.rock.util.DirectoryWatcher;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.executor.keygen.SelectKeyGenerator;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.PatternMatchUtils;
import org.springframework.util.ReflectionUtils;

public class MybatisReloader implements DisposableBean, InitializingBean {
	
	private Logger logger = LoggerFactory.getLogger(MybatisReloader.class);

	private SqlSessionFactory sqlSessionFactory;

	private String monitorLocation;

	/**
	 * Matched with Spring simpleMatch, where "*" stands for any run of characters, so "*.xml"
	 * matches "UserMapper.xml".
	 */
	private String pattern = "*.xml";
	
	private DirectoryWatcher dirWatcher;
	
	/**
	 * Incremented only in the watcher callback and used only for the console line.
	 */
	private int reloaderCount = 0;

	@Override
	public void afterPropertiesSet() {
		// If the directory is missing, only a warning is logged and the bean still starts without
		// a watcher.
		if (!Files.exists(Paths.get(monitorLocation))) {
			logger.warn("mybatis reload 加载目录不正确 ： " + monitorLocation);
			return;
		}
		
		initDirWatcher();
	}

	@Override
	public void destroy() throws Exception {
		// the watcher is not created when the monitor location is missing
		if (dirWatcher != null) {
			dirWatcher.destroy();
		}
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setMonitorLocation(String monitorLocation) {
		this.monitorLocation = monitorLocation;
	}

	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	private void initDirWatcher() {
		try {
			dirWatcher =  new DirectoryWatcher();
			dirWatcher.registerAll(monitorLocation);
			dirWatcher.processEvents(new DirectoryWatcher.WatchTrigger() {
				
				@Override
				public void callback(Path fullPath, Path filePath,WatchEvent<Path> event) {
					// Only modifications trigger a reload, and created or deleted files are
					// ignored.
					if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY && PatternMatchUtils.simpleMatch(pattern, filePath.toString())) {
						try {
							reloadMapper(fullPath);
							System.out.println(++reloaderCount + " : " + fullPath.toString());
						} catch (Exception e) {
							// A failed reload is printed and not rethrown from the callback.
							e.printStackTrace();
						}
					}
				}
			});
			logger.info("mybatis reload 启动成功!");
		} catch (Exception e) {
			// The exception is swallowed and its cause is not logged.
			logger.error("mybatis reloader 监控失败!");
		}
	}

	private void reloadMapper(Path watchPath) throws Exception {
		Configuration configuration = sqlSessionFactory.getConfiguration();
		// The file is parsed again only when its root is a mapper element; other XML files are
		// left alone.
		if (removeConfig(watchPath, configuration)) {
			parseNewConfig(watchPath, configuration);
		}
	}

	private Object readField(Object target, String name) {
		// Finds a private field by name, searching superclasses too, so this depends on MyBatis's
		// internal field names.
		Field field = ReflectionUtils.findField(target.getClass(), name);
		ReflectionUtils.makeAccessible(field);
		return ReflectionUtils.getField(field, target);
	}

	private boolean removeConfig(Path watchPath, Configuration configuration)
			throws Exception {
		InputStream fileInputStream = Files.newInputStream(watchPath);

		try {
			// Validation is off, and the entity resolver supplies the mapper DTD.
			XPathParser parser = new XPathParser(fileInputStream, false, null, new XMLMapperEntityResolver());
			XNode mapper = parser.evalNode("/mapper");
			// check file begins with mapper tag.
			if (null == mapper) {
				return false;
			}
			Set<String> loadedResources = (Set<String>) readField(configuration, "loadedResources");
			// The key is the path string, the same resource name that parseNewConfig passes to
			// XMLMapperBuilder, so removing it lets parse run again.
			loadedResources.remove(watchPath.toString());// remove
			String namespace = mapper.getStringAttribute("namespace");
			// cache, kept under the namespace
			if (mapper.evalNode("cache") != null) {
				Map<String, Object> caches = (Map<String, Object>) readField(configuration, "caches");
				// Caches are keyed by the bare namespace, not by a qualified id.
				caches.remove(namespace);
			}
			// parameters
			for (XNode node : mapper.evalNodes("parameterMap")) {
				// Ids are qualified by namespace, so namespace "a.UserMapper" and id "find" give
				// "a.UserMapper.find".
				String parameterMapId = resolveId(namespace,node.getStringAttribute("id"));
				Map<String, Object> parameterMaps = (Map<String, Object>) readField(configuration, "parameterMaps");
				parameterMaps.remove(parameterMapId);
			}

			// resultMap
			for (XNode node : mapper.evalNodes("resultMap")) {
				String resultMapId = resolveId(namespace,node.getStringAttribute("id"));
				Map<String, Object> resultMaps = (Map<String, Object>) readField(configuration, "resultMaps");
				resultMaps.remove(resultMapId);
				// nested maps of its association, collection and case children are kept as namespace.mapper_resultMap[id]_...
				String nestedPrefix = resolveId(namespace, node.getValueBasedIdentifier()) + "_";
				// removeIf on keySet removes the matching entries from the map itself.
				resultMaps.keySet().removeIf(key -> key.startsWith(nestedPrefix));
			}

			// sql
			for (XNode node : mapper.evalNodes("sql")) {
				String sqlId = resolveId(namespace,node.getStringAttribute("id"));
				Map<String, Object> sqlFragments = (Map<String, Object>) readField(configuration, "sqlFragments");
				sqlFragments.remove(sqlId);
			}

			// statements
			for (XNode node : mapper.evalNodes("select|insert|update|delete")) {
				String statementId = resolveId(namespace,node.getStringAttribute("id"));
				Map<String, Object> mappedStatements = (Map<String, Object>) readField(configuration, "mappedStatements");
				mappedStatements.remove(statementId);
				// a selectKey child is kept as its own statement and key generator, named id!selectKey
				mappedStatements.remove(statementId + SelectKeyGenerator.SELECT_KEY_SUFFIX);
				Map<String, Object> keyGenerators = (Map<String, Object>) readField(configuration, "keyGenerators");
				keyGenerators.remove(statementId + SelectKeyGenerator.SELECT_KEY_SUFFIX);
			}
			// Returns true even if the mapper declares no elements, so every mapper file is parsed
			// again.
			return true;
		} finally {
			// The stream is closed whether or not parsing succeeded.
			IOUtils.closeQuietly(fileInputStream);
		}
	}

	private void parseNewConfig(Path watchPath, Configuration configuration)
			throws Exception {
		InputStream mybatisInputStream = Files.newInputStream(watchPath);
		try {
			// Passing the shared sqlFragments map lets include elements resolve against fragments
			// from other mappers.
			XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(mybatisInputStream, configuration,watchPath.toString(),configuration.getSqlFragments());
			xmlMapperBuilder.parse();
		} finally {
			IOUtils.closeQuietly(mybatisInputStream);
		}
	}
	
	private String resolveId(String namespace, String id){
		return new StringBuffer(namespace).append(".").append(id).toString();
	}
}
