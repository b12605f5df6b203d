/*
 * SSLSocketFactory that hands socket creation to the default TLS context's factory and limits the
 * enabled protocols on each returned socket to TLSv1.1 and TLSv1.2. Every createSocket override
 * passes its arguments straight to the delegate and then through enableTls, while the cipher suite
 * lists come unchanged from the delegate.
 */
package app.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    // ========================================================================
    // Fields
    // ========================================================================

    public SSLSocketFactory delegate;

    // ========================================================================
    // Constructors
    // ========================================================================

    /**
     * Creates a new socket factory.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // initialize the delegate
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make SSLContext use the platform
        // defaults, so server certificates are checked against the default trust store.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    // ========================================================================
    // Methods
    // ========================================================================

    /**
     * Restricts SSL sockets to TLS v1.1 and v1.2.
     */
    public final Socket enableTls(Socket socket) {
        // Null sockets and sockets that are not SSLSocket pass through unchanged; if the platform
        // lacks either protocol, setEnabledProtocols throws IllegalArgumentException out of the
        // createSocket call.
        if ((socket != null) && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host,
                               int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one underneath.
        socket = delegate.createSocket(socket, host, port, autoClose);
        return enableTls(socket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not narrowed; only the protocol list is changed.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
