/*
 * Finds IZAR center modules on the local IPv4 networks by UDP broadcast. search() starts the inner
 * Receiver thread on the same datagram socket, sends a four-byte request to the broadcast address
 * of every active non-loopback interface on port 0x77fe (30718), then waits up to two seconds.
 * Each reply whose text contains the center marker becomes a PrimaryModule that is passed to the
 * listener and appended to the list returned by getIpAddresses(). Closing the socket, at the end
 * of search() or when the receiver fails, is what stops the receiver, and because close() discards
 * the socket an instance can search only once.
 */
package com.bridetra.metering.izar.module.osintegration.pc.socket;

import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleSearchService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UDPBroadcast
{
    private static final Logger LOG = LoggerFactory.getLogger(UDPBroadcast.class);

    /**
     * Bound to a free local port by the constructor; null when that failed or after close(), in
     * which case search() returns at once.
     */
    private DatagramSocket socket;
    /**
     * Grows by one entry per matching reply, repeated replies from the same host included; the
     * receiver thread writes it.
     */
    private final List<PrimaryModule> ipAddresses = new ArrayList<>();
    /**
     * Shared by search(), cancelSearch() and the receiver loop; clearing it ends the wait in
     * search(), while a receiver blocked in receive() only notices it after the next packet or
     * when the socket closes.
     */
    private boolean running;
    private final IPrimaryModuleSearchService.ISearchLister listener;

    public UDPBroadcast(final IPrimaryModuleSearchService.ISearchLister listener)
    {
        this.listener = listener;

        try
        {
            socket = new DatagramSocket();
        }
        catch (SocketException e)
        {
            LOG.error(e.getMessage());
        }
    }

    public final void search()
    {
        if (socket == null)
        {
            LOG.error("Search not started: no datagram socket available");
            return;
        }
        try
        {
            running = true;

            // The receiver is started before any request goes out, so it is already waiting on the
            // socket when replies come back.
            final Receiver receiver = new Receiver();
            receiver.start();

            // Broadcast must be enabled on the socket before packets can be sent to broadcast
            // addresses.
            socket.setBroadcast(true);

            // discovery request sent to every broadcast address
            final byte[] sendData = { 0x00, 0x00, 0x00, (byte) 0xe4 };

            // With no qualifying interface the list is empty, nothing is sent, and the full
            // two-second wait still runs.
            for (final InetAddress broadcastAddress : listAllBroadcastAddresses())
            {
                final DatagramPacket packet = new DatagramPacket(sendData, sendData.length, broadcastAddress, 0x77fe);
                socket.send(packet);
            }

            // Fixed two-second collection window, polled every 100 ms, so cancelSearch() takes
            // effect within about one poll.
            final long endTime = System.currentTimeMillis() + 2000;

            while (running && System.currentTimeMillis() < endTime)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    LOG.error(e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }

        }
        catch (IOException e)
        {
            LOG.error(e.getMessage());
        }
        finally
        {
            // Closing the socket makes the receiver's blocking receive() throw, which is how the
            // Receiver thread ends after the window.
            close();
        }
    }

    public final void cancelSearch()
    {
        running = false;
    }

    /**
     * Called by both search() and the receiver; a second call finds the socket already null and
     * only clears running.
     */
    protected final void close()
    {
        running = false;
        if (socket != null)
        {
            socket.close();
            socket = null;
        }
    }

    private List<InetAddress> listAllBroadcastAddresses() throws SocketException
    {
        final List<InetAddress> broadcastList = new ArrayList<>();
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements())
        {
            final NetworkInterface networkInterface = interfaces.nextElement();

            // Loopback and down interfaces cannot reach other hosts, so they are skipped.
            if (networkInterface.isLoopback() || !networkInterface.isUp())
            {
                continue;
            }

            for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
            {
                // IPv6 addresses have no broadcast address and give null here, so only IPv4
                // broadcasts are collected.
                if (interfaceAddress != null && interfaceAddress.getBroadcast() != null)
                {
                    broadcastList.add(interfaceAddress.getBroadcast());
                }
            }
        }

        return broadcastList;
    }

    public final List<PrimaryModule> getIpAddresses()
    {
        // Returns the live list filled by the receiver thread, not a copy, so entries may still be
        // added while search() runs.
        return ipAddresses;
    }

    public final class Receiver extends Thread
    {
        protected Receiver()
        {
            // NOP
        }

        @Override
        public final void run()
        {
            try
            {
                while (running)
                {
                    // A fresh 256-byte buffer per packet; longer datagrams are cut to 256 bytes.
                    final byte[] buf = new byte[256];
                    final DatagramPacket packet = new DatagramPacket(buf, buf.length);

                    socket.receive(packet);

                    // The whole buffer is passed rather than packet.getLength() bytes, so the
                    // decoded text carries trailing zero bytes, which a contains() match ignores.
                    addCenter(packet.getAddress(), packet.getData());

                }
            }
            catch (IOException e)
            {
                // Also reached when close() shuts the socket under a blocked receive(), not only
                // on real network errors.
                LOG.error(e.getMessage());
            }
            finally
            {
                close();
            }
        }

        protected final void addCenter(final InetAddress inetAddress, final byte[] data)
        {
            final String receivedMessage = new String(data, StandardCharsets.UTF_8);

            // Matching is by substring, so the marker may sit anywhere in the reply.
            if (receivedMessage.contains("0200IZAR-CENTER"))
            {
                final PrimaryModule primaryModule = new PrimaryModule();
                primaryModule.setAddress(inetAddress.getHostAddress());
                primaryModule.setPhysicalLayer(EnumPrimaryPhysicalLayer.ETHERNET);
                primaryModule.setType(EnumPrimaryModuleType.IZAR_CENTER);
                // The listener is told about the module before it is added to the list.
                if(listener != null){
                    listener.onModuleDiscovered(primaryModule);
                }
                ipAddresses.add(primaryModule);
            }
        }
    }
}
