/*
 * Hands out data-access objects for the app's event tables, with one factory method per DAO type,
 * each building a brand-new instance through its no-argument constructor. The factory has no
 * fields and caches nothing, so two calls give two separate objects, and any code may create its
 * own factory without affecting another. Some DAO types live in this package and others come from
 * the feature packages imported above. Adding a DAO means importing it if needed and adding one
 * more create method of the same shape.
 */
package com.norralix.innova2019.dao;

import com.norralix.innova2019.DynamicJoin.JoinDAOImplem;
import com.norralix.innova2019.GameQR.GameQRDAOImplem;
import com.norralix.innova2019.GameQR.GameWallDAOImplem;
import com.norralix.innova2019.Leads.LeadsDAOImplem;
import com.norralix.innova2019.Tickets.TicketsDAOImplem;
import com.norralix.innova2019.accessControl.AccessControlDAOImplem;
import com.norralix.innova2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.innova2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.innova2019.qas.QANativeDAOImplem;
import com.norralix.innova2019.qas.QANativeNotSendDAOImplem;
import com.norralix.innova2019.qas.ScreenDAOImplem;
import com.norralix.innova2019.quiz.model.QuizDAOImplem;

public class DAOFactory {

    /**
     * The constructor does no setup, so any create method may be called right after construction
     * in any order.
     */
    public DAOFactory() {

    }

    /**
     * Each call returns a fresh AttendeeDAOImplem. Callers that want to reuse one must keep the
     * reference themselves.
     */
    public AttendeeDAOImplem createAttendeeDAO() {
        return new AttendeeDAOImplem();
    }

    public MeetmapDAOImplem createMeetmapDAO() {
        return new MeetmapDAOImplem();
    }

    public RolesDAOImplem createRolesDAO() {
        return new RolesDAOImplem();
    }

    /**
     * Method names vary, some ending in DAO and some in DAOImplem, so the return type, not the
     * name, tells which class is built.
     */
    public CatAgendaDAOImplem createCatAgendaDAOImplem() {
        return new CatAgendaDAOImplem();
    }

    public AgendaDAOImplem createAgendaDAOImplem() {
        return new AgendaDAOImplem();
    }

    public MessagesDAOImplem createMessageDAOImplem() {
        return new MessagesDAOImplem();
    }

    public BoardsDAOImplem createBoardsDAOImplem() {
        return new BoardsDAOImplem();
    }

    public BoardsMessagesDAOImplem createBoardsMessagesDAOImplem() {
        return new BoardsMessagesDAOImplem();
    }

    public AttendeeChatsDAOImplem createAttendeeChatsDAOImplem() {
        return new AttendeeChatsDAOImplem();
    }

    public EventsDAOImplem createEventsDAOImplem() {
        return new EventsDAOImplem();
    }

    public DynamicMenuDAOImplem createDynamicMenuDAOImplem() {
        return new DynamicMenuDAOImplem();
    }

    public DocumentsDAOImplem createDocumentsDAOImplem() {
        return new DocumentsDAOImplem();
    }

    public SurveysDAOImplem createSurveysDAOImplem() {
        return new SurveysDAOImplem();
    }

    public CatSponsorDAOImplem createCatSponsorsDAOImplem() {
        return new CatSponsorDAOImplem();
    }

    public NotisDAOImplem createNotisDAOImplem() {
        return new NotisDAOImplem();
    }

    /**
     * Builds the same class as createLeadsDAOImplem further down. Both just call the no-argument
     * constructor, so either method gives an equivalent new LeadsDAOImplem.
     */
    public LeadsDAOImplem createScannerDAOImplem() {
        return new LeadsDAOImplem();
    }

    public SessionsDAOImplem createSessionsDAOImplem() {
        return new SessionsDAOImplem();
    }

    public MenuDAOImplem createMenuDAOImplem() {
        return new MenuDAOImplem();
    }

    public DocumentsFolderDAOImplem createDocumentsFolderDAOImplem() {
        return new DocumentsFolderDAOImplem();
    }

    public MeetingsDAOImplem createMeetingsDAOImplem() {
        return new MeetingsDAOImplem();
    }

    public MeetingsSlotsDAOImplem createMeetingsSlotsDAOImplem() {
        return new MeetingsSlotsDAOImplem();
    }

    public SlotsDAOImplem createSlotsDAOImplem() {
        return new SlotsDAOImplem();
    }

    /**
     * AccessControlDAOImplem comes from another package, hence its import. Tickets, join, Q&A,
     * game, quiz, leads and exhibitor DAOs are handled the same way.
     */
    public AccessControlDAOImplem createAccessControlDAOImplem() {
        return new AccessControlDAOImplem();
    }

    public ESurveysDAOImplem createESurveysDAOImplem() {
        return new ESurveysDAOImplem();
    }

    public TicketsDAOImplem createTicketsDAOImplem() {
        return new TicketsDAOImplem();
    }

    public JoinDAOImplem createJoinDAOImplem() {
        return new JoinDAOImplem();
    }

    public BlankPageDAOImplem createBlankPageDAOImplem() {
        return new BlankPageDAOImplem();
    }

    public PollsDAOImplem createPollsDAOImplem() {
        return new PollsDAOImplem();
    }

    public PollsNotSendDAOImplem createPollsNotSendDAOImplem() {
        return new PollsNotSendDAOImplem();
    }

    public QANativeDAOImplem createQANativeDAOImplem() {
        return new QANativeDAOImplem();
    }

    public QANativeNotSendDAOImplem createQANativeNotSendDAOImplem() {
        return new QANativeNotSendDAOImplem();
    }

    public ScreenDAOImplem createScreenDAOImplem() {
        return new ScreenDAOImplem();
    }

    /**
     * Second route to a new LeadsDAOImplem, identical in effect to createScannerDAOImplem.
     */
    public LeadsDAOImplem createLeadsDAOImplem() {
        return new LeadsDAOImplem();
    }

    public MessagesNotSendDAOImplem createMessageNotSendDAOImplem() {
        return new MessagesNotSendDAOImplem();
    }

    public InteractiveMapsDAOImplem createInteractiveMapsDAOImplem() {
        return new InteractiveMapsDAOImplem();
    }

    public GamificationDAOImplem createGamificationDAOImplem() {
        return new GamificationDAOImplem();
    }

    public TaskDAOImplem createTaskDAOImplem() {
        return new TaskDAOImplem();
    }

    public SpeakersDAPImplem createSpeakerDAOImplem() {
        return new SpeakersDAPImplem();
    }

    public GameQRDAOImplem createGameQRDAOImplem() {
        return new GameQRDAOImplem();
    }

    public GameWallDAOImplem createGameWallDAOImplem() {
        return new GameWallDAOImplem();
    }

    public QuizDAOImplem createQuizDAOImplem() {
        return new QuizDAOImplem();
    }

    public PhotoDAOImplem createPhotoDAOImplem() {
        return new PhotoDAOImplem();
    }

    public GalleryDAOImplem createGalleryDAOImplem() {
        return new GalleryDAOImplem();
    }

    public AgendaSlotDAOImplem createAgendaSlotDAOImplem() {
        return new AgendaSlotDAOImplem();
    }

    public MapExhibitorDAOImplem createMapExhibitorDAOImplem() {
        return new MapExhibitorDAOImplem();
    }

    public NewsDAOImplem createNewsDAOImplem() {
        return new NewsDAOImplem();
    }

    public ImageNewsDAOImplem createImageNewsDAOImplem() {
        return new ImageNewsDAOImplem();
    }

    public SponsorDAOImplem createSponsorDAOImplem() {
        return new SponsorDAOImplem();
    }

    /**
     * CatSponsor2DAOImplem is a different type from the CatSponsorDAOImplem returned by
     * createCatSponsorsDAOImplem, so the two results are not interchangeable.
     */
    public CatSponsor2DAOImplem createCatSponsor2DAOImplem() {
        return new CatSponsor2DAOImplem();
    }

    public ExhibitorDAOImplem createExhibitorDAOImplem() {
        return new ExhibitorDAOImplem();
    }

    /**
     * Last factory method. New DAO types follow the same pattern: one method per class, returning
     * a new instance.
     */
    public CatExhibitorDAOImplem createCatExhibitorDAOImplem() {
        return new CatExhibitorDAOImplem();
    }
}
