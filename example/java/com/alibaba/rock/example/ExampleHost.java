/*
 * Runs the example modules over HTTP without the full web framework: start builds a Jetty context
 * whose ContextLoaderListener loads the Spring beans, adds a RequestContextFilter that binds each
 * request to its thread, and puts ModuleServlet on every path. ModuleServlet picks a module bean
 * by exact request URI, fills a Context from the request parameters, runs the module and writes
 * the Context back as JSON. The upload URI goes through a multipart parser and the RPC result
 * generator instead, so CustomResultGenerator shapes its JSON. Beans are looked up on each request
 * from the Spring context held by the servlet context.
 */
package com.alibaba.rock.example;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.Navigator;
import com.alibaba.fastjson.JSON;
import com.alibaba.rock.rpc.CustomResultGenerator;
import com.alibaba.rock.rpc.RpcExceptionListener;
import com.alibaba.rock.sys.module.control.Bulletin;
import com.alibaba.rock.sys.module.rpc.UploadRpc;
import com.alibaba.rock.sys.module.screen.RockMonitor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.RequestContextFilter;

/**
 * The example host: does the web framework's part. Embedded Jetty on loopback with a Spring web context from
 * rock-example.xml, request-scoped request and response for the modules, and one servlet that calls the modules.
 */
public class ExampleHost {

    /**
     * Builds the server, starts it and returns it running. The listener, filter and servlet must
     * all be registered before server.start(), because the context is initialised during start.
     */
    public static Server start(int port) throws Exception {
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // ContextLoaderListener reads this init parameter to find the bean definitions; without it
        // Spring falls back to its default location.
        handler.setInitParameter("contextConfigLocation", "classpath:rock-example.xml");
        handler.addEventListener(new ContextLoaderListener());
        // Registered for REQUEST dispatches, which covers each incoming request. Beans that need
        // the current request or response rely on this binding.
        handler.addFilter(new FilterHolder(new RequestContextFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new ModuleServlet()), "/*");
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the host.port system property, for example -Dhost.port=9090. If the
        // property is absent or not a number, 8080 is used.
        Server server = start(Integer.getInteger("host.port", 8080));
        System.out.println("example host on http://127.0.0.1:" + server.getURI().getPort() + "/");
        // join blocks the main thread until the server stops.
        server.join();
    }

    static class ModuleServlet extends HttpServlet {

        private static final long serialVersionUID = 1L;

        /**
         * One mapper serves all requests to this servlet and is never reconfigured after
         * construction.
         */
        private final ObjectMapper mapper = new ObjectMapper();

        /**
         * Overriding service sends every HTTP method, GET or POST, down the same routing.
         */
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Throws IllegalStateException if the listener has not stored a root context in the
            // servlet context.
            WebApplicationContext spring = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
            // The URI excludes the query string and is compared exactly, so "/bulletin.htm/" or a
            // change of case falls through to 404.
            String path = request.getRequestURI();
            // Checked before getParameterMap is called, so nothing else has read the request body
            // when ServletFileUpload parses it.
            if ("/upload/upload.json".equals(path)) {
                upload(spring, request, response);
                return;
            }
            Context context = new Context();
            // For a repeated parameter only the first value is kept; for example, a=1&a=2 stores
            // "1".
            for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
                String value = param.getValue()[0];
                // A value starting with { or [ is parsed by fastjson, so ids=[1,2] becomes a JSON
                // array while name=abc stays a string. A value such as "{x" makes the parse throw
                // before the try below, so that exception is not wrapped in IOException.
                context.put(param.getKey(), value.startsWith("{") || value.startsWith("[") ? JSON.parse(value) : value);
            }
            Navigator nav = new Navigator();
            try {
                // This path ends in a redirect or leaves the response as the module set it. It
                // returns before writeJson, so no JSON body is added.
                if ("/download.htm".equals(path)) {
                    // resourceId and accessFrom are read straight from the request, not from the
                    // Context, so they arrive as raw strings even when they look like JSON.
                    spring.getBean(com.alibaba.rock.sys.module.screen.Download.class).execute(request.getParameter("resourceId"),
                            request.getParameter("accessFrom"), context, nav);
                    if (nav.getRedirectLocation() != null) {
                        response.sendRedirect(nav.getRedirectLocation());
                    }
                    return;
                } else if ("/rockMonitor.htm".equals(path)) {
                    spring.getBean(RockMonitor.class).execute(context);
                } else if ("/bulletin.htm".equals(path)) {
                    spring.getBean(Bulletin.class).execute(context);
                } else if ("/downloadList.htm".equals(path)) {
                    // Two classes named Download exist in different packages, so both calls use
                    // the fully qualified name.
                    spring.getBean(com.alibaba.rock.sys.module.control.Download.class).execute(context, nav);
                } else {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            } catch (Exception e) {
                // Checked exceptions from the modules are wrapped so that service keeps its
                // IOException signature.
                throw new IOException(e);
            }
            // Only the three module paths that did not return reach this point, and for them the
            // Context is handed to Jackson as the response body.
            writeJson(response, context);
        }

        /**
         * Parses the multipart body, collecting text fields by name and keeping the part called
         * fileInput, then calls UploadRpc.uploadFile. On any exception, RpcExceptionListener
         * records it against errorContext and the status becomes 500. Either way,
         * CustomResultGenerator turns result, rpcContext and errorContext into the JSON body, so a
         * failed upload still gets a body, with result left null.
         */
        private void upload(WebApplicationContext spring, HttpServletRequest request, HttpServletResponse response) throws IOException {
            RPCRequestContext rpcContext = new RPCRequestContext(request, true);
            ErrorContext errorContext = new ErrorContext();
            Object result = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                FileItem fileInput = null;
                // A repeated text field keeps its last value, and if several parts are named
                // fileInput the last one wins. With no such part, uploadFile receives null.
                for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                    if (item.isFormField()) {
                        // Field text is decoded as UTF-8, whatever charset the client declared.
                        params.put(item.getFieldName(), item.getString("UTF-8"));
                    } else if ("fileInput".equals(item.getFieldName())) {
                        fileInput = item;
                    }
                }
                // Fields missing from the form reach uploadFile as null. fileMaxSize and the ids
                // are passed as raw strings.
                result = spring.getBean(UploadRpc.class).uploadFile(fileInput, params.get("fileMaxSize"), params.get("appUserId"),
                        params.get("status"), params.get("businessId"), params.get("businessType"), errorContext);
            } catch (Exception e) {
                spring.getBean(RpcExceptionListener.class).onException(rpcContext, errorContext, e);
                // Set before writeJson because once the body is written the response may be
                // committed, and then the status can no longer change.
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            writeJson(response, spring.getBean(CustomResultGenerator.class).generate(result, rpcContext, errorContext));
        }

        /**
         * The content type is set before the stream is opened so the header goes out with the
         * body. Jackson's writeValue closes the stream by default, so nothing can be written
         * afterwards.
         */
        private void writeJson(HttpServletResponse response, Object value) throws IOException {
            response.setContentType("application/json;charset=UTF-8");
            mapper.writeValue(response.getOutputStream(), value);
        }
    }
}
