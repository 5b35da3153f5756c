/*
 * Tests BizExceptions in both roles. As a factory, create builds BizException messages of the form
 * "[BIZ_ERROR]-[code] text", optionally wrapping a cause and carrying a Toast or ErrorCode. As a
 * handler, handle either fills an ErrorContext or returns an ActionResult. It uses the first coded
 * toast found while walking the cause chain, and falls back to BIZ_ERROR with the default busy
 * text.
 */
package com.alibaba.rock.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.exception.toast.ErrorCode;
import com.alibaba.rock.exception.toast.Toast;
import com.alibaba.rock.state.ActionResult;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BizExceptionsTest extends ExampleContextTest {

    /**
     * The default text that handle gives whenever no usable toast is found along the chain.
     */
    private static final String BUSY = "系统繁忙，请稍后再试";

    @Autowired
    BizExceptions bizExceptions;

    @Test
    public void handlePutsFirstToastOfCauseChainIntoErrorContext() {
        // An ErrorCode that supplies only a code and no message, so whatever reports it must fall
        // back to the default text.
        ErrorCode busy = new ErrorCode() {

            public String getCode() {
                return "00000000";
            }
        };
        // `first` wraps an inner exception coded "MP2", yet its own message shows busy's code
        // "00000000".
        BizException first = bizExceptions.create(bizExceptions.create(new Toast("MP2", "later"), "m"), busy, "stock low");
        assertEquals("[BIZ_ERROR]-[00000000] stock low", first.getMessage());
        // The chain runs IllegalStateException, then a BizException with Toast(null), then one
        // with no toast, then `first`, then the inner MP2 exception. handle passes over the first
        // two and stops at `first`, so "00000000" wins over the deeper "MP2".
        Throwable chain = new IllegalStateException(bizExceptions.create(bizExceptions.create(first, "no toast"), new Toast(null), "empty"));

        ErrorContext errors = new ErrorContext();
        bizExceptions.handle(errors, chain);
        ErrorItem item = errors.getErrrors().next();
        assertEquals(BizExceptions.BIZ_ERROR, item.getType());
        assertEquals("00000000", item.getCode());
        assertEquals(BUSY, item.getMessage());
    }

    @Test
    public void createdMessagesCarryCode() {
        // With no toast the code brackets stay empty.
        assertEquals("[BIZ_ERROR]-[] m", bizExceptions.create("m").getMessage());
        IllegalStateException cause = new IllegalStateException();
        BizException e = bizExceptions.create(cause, new Toast("MP1", "t"), "m");
        assertEquals("[BIZ_ERROR]-[MP1] m", e.getMessage());
        assertSame(cause, e.getCause());
    }

    @Test
    public void handleGivesActionResultWithRenderedOrDefaultToast() {
        Object ext = new Object();
        // The code "P{0}" formatted with argument 7 gives the message "ERROR_CODE_P7", while
        // getError keeps the raw code. The toast's extra object becomes retValue unchanged.
        ActionResult rendered = bizExceptions.handle(bizExceptions.create(new Toast("P{0}", new Object[] { 7 }, ext), "m"));
        assertFalse(rendered.getIsSuccess());
        assertEquals("P{0}", rendered.getError());
        assertEquals("ERROR_CODE_P7", rendered.getMessage());
        assertSame(ext, rendered.getRetValue());
        // Without arguments the placeholder stays in the derived message. An explicit message such
        // as "given {0}" is returned as given, not formatted.
        assertEquals("ERROR_CODE_P{0}", bizExceptions.handle(bizExceptions.create(new Toast("P{0}"), "m")).getMessage());
        assertEquals("given {0}", bizExceptions.handle(bizExceptions.create(new Toast("P{0}", "given {0}"), "m")).getMessage());

        // A plain exception, a toast-less BizException and null all give BIZ_ERROR with the busy
        // text.
        for (Throwable none : new Throwable[] { new IllegalStateException(), bizExceptions.create("m"), null }) {
            ActionResult result = bizExceptions.handle(none);
            assertEquals(BizExceptions.BIZ_ERROR, result.getError());
            assertEquals(BUSY, result.getMessage());
        }
    }
}
